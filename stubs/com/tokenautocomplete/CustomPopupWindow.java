// Stand-in for the changed (forked) tokenautocomplete library's token popup (no published
// version has it): a PopupWindow under the token view showing the tapped token's title and a
// remove button that takes the token out.
package com.tokenautocomplete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Built with the layout and ids set by TokenCompleteTextView.setPopupIds, which must be called
 * first. Subclasses may show more of the token in update.
 */
public class CustomPopupWindow extends PopupWindow {

    protected View popupWindowView;
    protected TextView popupTitle;
    /** The token shown, set by update. */
    protected TokenCompleteTextView.TokenImageSpan tokenImageSpan;

    public CustomPopupWindow(Context context, final TokenCompleteTextView anchorView) {
        super(context);
        popupWindowView = LayoutInflater.from(context).inflate(anchorView.getPopupLayoutId(), null);
        popupTitle = (TextView) popupWindowView.findViewById(anchorView.getPopupTitleId());
        popupWindowView.findViewById(anchorView.getPopupRemoveId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tokenImageSpan != null) {
                    anchorView.removeObject(tokenImageSpan.getToken());
                }
                dismiss();
            }
        });
        setContentView(popupWindowView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    /**
     * Shows the given token: its text as the title.
     */
    public void update(TokenCompleteTextView.TokenImageSpan tokenImageSpan) {
        this.tokenImageSpan = tokenImageSpan;
        popupTitle.setText(tokenImageSpan.getToken().toString());
    }
}
