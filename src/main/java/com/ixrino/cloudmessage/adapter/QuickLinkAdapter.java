/*
 * Draws home screen quick links: each row shows the item text, an icon looked up by name from
 * iconNames at the same position, an alternating translucent background and, for a few positions,
 * a subtitle line. The subtitle comes from the unread chat count set through setUnreadMessages or
 * from the Utility inbox and outbox helpers.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.utils.Utility;

import java.util.List;

public class QuickLinkAdapter extends ArrayAdapter<String>{
    private Context context;
    private List<String> items;
    /**
     * Indexed by row position, so the items list must hold at most these 12 entries, in this
     * order, or the icon lookup goes out of bounds or picks the wrong icon.
     */
    private String iconNames[] = {"list_text" , "icn_inbox" , "icn_live_streaming" , "icn_compose" , "icn_voice" , "icn_camera",
    "icn_drafts" , "icn_outbox" , "icn_sent" , "icn_trash", "icn_custom_group", "icn_feedback"};
    private int unreadCount = 0;

    public QuickLinkAdapter(Context context, int textViewResourceId,
                            List<String> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.ui_home_list_row, null);
        }


        String itemData = items.get(position);
        if (null != itemData) {
            TextView top = (TextView) view.findViewById(R.id.toptext);
            TextView bottom = (TextView) view.findViewById(R.id.bottomtext);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            top.setText( itemData );
            icon.setImageResource(context.getResources().getIdentifier("drawable/" + iconNames[position], "id", context.getPackageName()));

            // Hidden first so any position the switch below does not turn on stays hidden, even on
            // a recycled row.
            bottom.setVisibility(View.GONE);

            // set color of the row alternate
            if (position % 2 == 0) {
                // Colours are ARGB with alpha 0x50, about 31% opaque: light grey on even rows and
                // white on odd rows.
                view.setBackgroundColor(0x50f2f2f2);
            } else {
                view.setBackgroundColor(0x50ffffff);
            }

            switch (position) {
                case 0 : {
                    bottom.setVisibility(View.VISIBLE);
                    // Shows the stored count and then the label, so a count of 3 gives 3 followed
                    // by the home_unread_chat string.
                    bottom.setText(unreadCount + context.getString(R.string.home_unread_chat));
                }
                break;
                case 1 : {
                    bottom.setVisibility(View.VISIBLE);
                    bottom.setText(Utility.getInstance().getInboxMessagesCount(context));
                }
                break;
                case 5 : {
                    bottom.setVisibility(View.GONE);
                }
                break;
                case 6 : {
                    bottom.setVisibility(View.GONE);
                }
                break;
                case 7 : {
                    bottom.setVisibility(View.VISIBLE);
                    bottom.setText(Utility.getInstance().getOutboxMessagesString(context));
                }
                break;
                case 8 : {
                    bottom.setVisibility(View.GONE);
                }
                break;
            }
        }

        return view;
    }

    /**
     * Only stores the number; it appears in row 0 the next time that row is drawn.
     */
    public void setUnreadMessages (int count) {
        this.unreadCount = count;
    }
}
