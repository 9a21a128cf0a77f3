// Stand-in for abdularis CircleImageView (JitPack only, not served here): an ImageView drawn as a circle with an optional ring.
package com.github.abdularis.civ;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image is clipped to the largest circle centred in the view. A ring of the stroke colour and
 * width is drawn inside its edge; a width of 0 draws none.
 */
public class CircleImageView extends ImageView {

    private final Path clip = new Path();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(0f);
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = Math.min(centerX, centerY);
        clip.reset();
        clip.addCircle(centerX, centerY, radius, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
        float strokeWidth = strokePaint.getStrokeWidth();
        if (strokeWidth > 0f) {
            canvas.drawCircle(centerX, centerY, radius - strokeWidth / 2f, strokePaint);
        }
    }
}
