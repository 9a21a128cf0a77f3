/*
 * Popup for a recipient token that splits the token's text on "~" into a title and a subtitle
 * line.
 */
package com.ixrino.cloudmessage.utils;

import android.content.Context;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.tokenautocomplete.CustomPopupWindow;
import com.tokenautocomplete.TokenCompleteTextView;

public class CustomPopop extends CustomPopupWindow {
    private TextView subtitleView;

    public CustomPopop(Context context, TokenCompleteTextView anchorView) {
        super(context, anchorView);
        // popupWindowView must contain a view with the id R.id.subtitle.
        subtitleView = popupWindowView.findViewById(R.id.subtitle);
    }

    @Override
    public void update(TokenCompleteTextView.TokenImageSpan tokenImageSpan) {
        String token = tokenImageSpan.getToken().toString();
        // The text needs at least one "~": "Ann~Team" gives title "Ann" and subtitle "Team", and
        // anything after a second "~" is ignored.
        String[] token_info = token.split("~");
        String title = token_info[0];
        String subtitle = token_info[1];
        this.popupTitle.setText(title);
        subtitleView.setText(subtitle);
        this.tokenImageSpan = tokenImageSpan;
    }
}
