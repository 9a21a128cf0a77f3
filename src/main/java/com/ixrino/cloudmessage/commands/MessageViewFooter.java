/*
 * Shows or hides a footer on a list view by changing its visibility and adding it as, or removing
 * it from, the list's footer. Any other visibility value leaves both unchanged.
 */
package com.ixrino.cloudmessage.commands;

import android.view.View;
import android.widget.ListView;

import com.ixrino.cloudmessage.utils.Constants;

public class MessageViewFooter implements ICommand {
    private ListView listView;
    private Constants.ScreenVisibility visibility;
    private View footerView;

    public MessageViewFooter(ListView listView, View footerView, Constants.ScreenVisibility visibility) {
        this.visibility = visibility;
        this.listView = listView;
        this.footerView = footerView;
    }

    @Override
    public void executeCommand() {
        if (visibility == Constants.ScreenVisibility.SHOW) {
            footerView.setVisibility(View.VISIBLE);
            // Each SHOW call adds the footer to the list once more, and HIDE removes it through
            // removeFooterView.
            listView.addFooterView(footerView);
        } else if (visibility == Constants.ScreenVisibility.HIDE) {
            footerView.setVisibility(View.GONE);
            listView.removeFooterView(footerView);
        }
    }
}
