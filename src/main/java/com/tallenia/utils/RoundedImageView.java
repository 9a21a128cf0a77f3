/*
 * An image view that replaces each image it is given with a drawable that fills a rounded
 * rectangle with the image's bitmap, using per-corner radii kept on the view. Every set-image
 * route passes through RoundedBitmapDrawable.wrapDrawable or createFromBitmap, keeps the result in
 * drawable, hands it to the superclass and then calls applyCorners to copy cornerRadii into it;
 * setCorners updates the radii and reapplies them. Drawables without a bitmap are rasterized once,
 * and layer drawables have each of their layers wrapped in place. The inner drawable divides its
 * radii by the canvas x scale on its first draw only.
 */
package com.tallenia.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.renleTro.common.CrashLogHelper;

public class RoundedImageView extends AppCompatImageView {
    /**
     * Eight floats as x/y pairs for top-left, top-right, bottom-right and bottom-left, the order
     * Path.addRoundRect expects.
     */
    private float[] cornerRadii = new float[] {0, 0, 0, 0, 0, 0, 0, 0};
    private Drawable drawable;
    /**
     * Id last applied through setImageResource; 0 means the current image came from another route,
     * so setting the same id again after a bitmap is not skipped.
     */
    private int resourceId = 0;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // Forces a redraw so the rounded drawable is painted again after a state change.
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Cleared so a later setImageResource with the previously used id is not ignored.
        resourceId = 0;
        // The result may be the input unchanged (null, already rounded, a layer drawable, or one
        // that could not be rasterized), which is why applyCorners checks the type.
        this.drawable = RoundedBitmapDrawable.wrapDrawable(
                drawable, getResources());
        super.setImageDrawable(this.drawable);
        applyCorners();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        resourceId = 0;
        // A null bitmap yields null, so the superclass is given null and the view shows no image.
        drawable = RoundedBitmapDrawable.createFromBitmap(
                bitmap, getResources());
        super.setImageDrawable(drawable);
        applyCorners();

    }

    @Override
    public void setImageResource(int resId) {
        // A repeated id skips reloading and rewrapping the drawable.
        if(resourceId != resId) {
            resourceId = resId;
            drawable = createResourceDrawable();
            super.setImageDrawable(drawable);
            applyCorners();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        // The superclass loads the URI, then the loaded drawable is passed back through
        // setImageDrawable so it is wrapped like any other image.
        super.setImageURI(uri);
        setImageDrawable(getDrawable());
    }
    /**
     * Arguments are dimension resource ids converted to pixels; 0 gives a square corner without a
     * resource lookup. An int argument selects this overload, not the pixel one.
     */
    public void setCorners(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        float topLeftInFloat = 0;
        if (topLeft != 0) {
            topLeftInFloat = getResources().getDimension(topLeft);
        }

        float topRightInFloat = 0;
        if (topRight != 0) {
            topRightInFloat = getResources().getDimension(topRight);
        }

        float bottomRightInFloat = 0;
        if (bottomRight != 0) {
            bottomRightInFloat = getResources().getDimension(bottomRight);
        }

        float bottomLeftInFloat = 0;
        if (bottomLeft != 0) {
            bottomLeftInFloat = getResources().getDimension(bottomLeft);
        }
        setCorners(topLeftInFloat, topRightInFloat, bottomRightInFloat, bottomLeftInFloat);
    }
    public void setCorners(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Each radius fills both the x and y slot of its corner, so corners are circular arcs.
        cornerRadii = new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft };
        applyCorners();
    }

    /**
     * An unknown id resets resourceId to 0 and wraps null, which returns null and clears the
     * image.
     */
    private Drawable createResourceDrawable() {
        Drawable initialDrawable = null;
        if (resourceId != 0) {
            try {
                initialDrawable = ContextCompat.getDrawable(getContext(), resourceId);
            } catch (Resources.NotFoundException e) {
                resourceId = 0;
            }
        }
        return RoundedBitmapDrawable.wrapDrawable(initialDrawable, getResources());
    }

    private void applyCorners() {
        // Layer drawables and drawables without a bitmap are left unwrapped
        if (!(drawable instanceof RoundedBitmapDrawable)) return;
        ((RoundedBitmapDrawable) drawable).setRadii(cornerRadii);
    }

    /**
     * Drawable that fills its rounded path with a clamped bitmap shader, with a fixed intrinsic
     * size taken from the bitmap at construction.
     */
    static class RoundedBitmapDrawable extends Drawable {

        private Bitmap bitmap;
        private final Paint paint;
        /**
         * Width and height are the bitmap's size scaled to the display density by getScaledWidth
         * and getScaledHeight.
         */
        private final int width;
        private final int height;
        private BitmapShader shader;
        private RectF mappedRect = new RectF();
        private final RectF bounds = new RectF();
        private float[] radii = new float[] {0, 0, 0, 0, 0, 0, 0, 0};
        private Path clipPath = new Path();
        /**
         * Set after the first draw so the radii are divided by the canvas scale once; radii copied
         * in by a later setRadii are used without that division.
         */
        private boolean boundsMapped = false;

        private RoundedBitmapDrawable(Bitmap bitmap, Resources resources) {
            this.bitmap = bitmap;

            // CLAMP repeats the edge pixels if the drawn area extends past the bitmap.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            width = bitmap.getScaledWidth(resources.getDisplayMetrics());
            height = bitmap.getScaledHeight(resources.getDisplayMetrics());

            // These bounds stay at the intrinsic size; draw uses them rather than getBounds(), so
            // the view's own image matrix does the scaling.
            bounds.set(0, 0, width, height);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(shader);
        }

        /**
         * Returns null for a null bitmap rather than building a drawable.
         */
        private static RoundedBitmapDrawable createFromBitmap(Bitmap bitmap,Resources resources) {
            RoundedBitmapDrawable roundedBitmap = null;
            if (bitmap != null) {
                roundedBitmap = new RoundedBitmapDrawable(bitmap,resources);
            }
            return roundedBitmap;
        }

        /**
         * Already-rounded drawables and null are returned as they are, layer drawables are
         * returned with each layer wrapped in place, and any other drawable is replaced by a
         * rounded copy of its bitmap, or kept if no bitmap could be obtained.
         */
        private static Drawable wrapDrawable(Drawable drawable,Resources resources) {
            RoundedBitmapDrawable roundedDrawable = null;


            if (drawable != null) {
                if (drawable instanceof RoundedBitmapDrawable){
                    return drawable;
                }
                else if (drawable instanceof LayerDrawable) {
                    LayerDrawable layerDrawable = (LayerDrawable) drawable;

                    int numberOfLayers = layerDrawable.getNumberOfLayers();
                    for(int layer = 0;layer<numberOfLayers;++layer){
                        Drawable currentDrawable = layerDrawable.getDrawable(layer);
                        // Recursion means nested layer drawables are wrapped at every depth.
                        Drawable wrapped = wrapDrawable(currentDrawable, resources);
                        // setDrawable(int, Drawable) needs API 23; before it a layer is set by its id.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            layerDrawable.setDrawable(layer, wrapped);
                        } else {
                            layerDrawable.setDrawableByLayerId(layerDrawable.getId(layer), wrapped);
                        }
                    }
                    return layerDrawable;
                }
                else {
                    // A failed rasterization yields null, and the original drawable is returned
                    // unwrapped.
                    Bitmap bm = extractBitmap(drawable);
                    if (bm != null) {
                        roundedDrawable = new RoundedBitmapDrawable(bm, resources);
                        drawable = roundedDrawable;
                    }
                }
            }
            return drawable;
        }

        private static Bitmap extractBitmap(Drawable drawable) {
            Bitmap bitmap = null;
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    // getIntrinsicWidth and getIntrinsicHeight return -1 when a drawable has no
                    // intrinsic size, so such a drawable is rendered into a 2x2 bitmap that is
                    // later stretched.
                    int minimumWidth = Math.max(drawable.getIntrinsicWidth(), 2);
                    int minimumHeight = Math.max(drawable.getIntrinsicHeight(), 2);
                    try {
                        Bitmap rendered = Bitmap.createBitmap(
                                minimumWidth, minimumHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(rendered);
                        // This changes the bounds of the passed-in drawable itself, not of a copy.
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);
                        bitmap = rendered;
                    } catch (IllegalArgumentException e) {
                        CrashLogHelper.INSTANCE.printData(e.toString());
                    }
                }
            }
            return bitmap;
        }

        @Override
        public int getOpacity() {
            // Opaque only when the bitmap exists, has no alpha channel and the paint is fully
            // opaque.
            return bitmap == null || bitmap.hasAlpha() || paint.getAlpha() < 255
                    ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
            invalidateSelf();
        }

        @Override
        public void setDither(boolean dither) {
            paint.setDither(dither);
            invalidateSelf();
        }

        @Override
        public void setFilterBitmap(boolean filter) {
            paint.setFilterBitmap(filter);
            invalidateSelf();
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        private void updateBounds(Canvas canvas) {
            scaleRadii(canvas.getMatrix());
            mappedRect.set(bounds);
        }

        /**
         * values[0] is the matrix x scale, used for both axes; a canvas scaled by 2 turns a radius
         * of 16 into 8, which is drawn back at 16 on screen.
         */
        private void scaleRadii(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            for (int i = 0; i < radii.length; i++) {
                this.radii[i] /= values[0];
            }
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            // The scaling is done once, because repeating it on every draw would keep shrinking
            // the radii.
            if (!boundsMapped) {
                updateBounds(canvas);
                boundsMapped = true;
            }
            // Rebuilt on every draw so radii changed by setRadii take effect on the next draw.
            clipPath.reset();
            clipPath.addRoundRect(mappedRect, radii, Path.Direction.CW);
            // The path is filled with the shader paint rather than used as a clip, so only the
            // rounded area shows the bitmap.
            canvas.drawPath(clipPath, paint);
            canvas.restore();
        }

        void setRadii(float[] radii){
            // A null array leaves the current radii unchanged.
            if (radii == null){
                return;
            }
            if (radii.length != 8){
                throw new ArrayIndexOutOfBoundsException(
                        "radii[] needs 8 values");
            }
            // Copied so later changes to the caller's array do not change these radii.
            System.arraycopy(radii, 0, this.radii, 0, radii.length);
         }
    }
}
