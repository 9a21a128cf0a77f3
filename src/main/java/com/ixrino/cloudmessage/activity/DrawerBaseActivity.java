package com.ixrino.cloudmessage.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridalio.view.activity.LSDashboardActivity;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.QuickLinkAdapter;
import com.ixrino.cloudmessage.async.GetMessageCountTask;
import com.ixrino.cloudmessage.async.GetOutboxCountTask;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.commands.LogoutCommand;
import com.ixrino.cloudmessage.commands.MediaCommand;
import com.ixrino.cloudmessage.commands.NullCommand;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.observable.ChangeEvents;
import com.ixrino.cloudmessage.observable.EventObserver;
import com.ixrino.cloudmessage.observable.EventsListeners;
import com.ixrino.cloudmessage.observable.ListinerCategory;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.ScreenUtils;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.models.Attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the two home screens, the conversation list and the message list. It puts the screen's
 * content into a navigation drawer that leads to every part of the app: QuickChat, the inbox, live
 * streaming, compose, voice and camera messages, drafts, outbox, sent, trash, custom groups and
 * feedback, with the profile above the list and logout below it.
 * <p>
 * Subclasses set their content view and support action bar before calling super.onCreate, so the
 * drawer wraps the finished layout and its toggle sits on the subclass's toolbar.
 */
public abstract class DrawerBaseActivity extends RenleTroActivity
        implements AdapterView.OnItemClickListener, EventObserver {

    /**
     * Drawer identifiers. A row's identifier is its position in R.array.drawer_quick_links plus
     * one; the rows follow the icon order of QuickLinkAdapter.
     */
    public static final long DRAWER_QUICK_CHAT = 1L;
    public static final long DRAWER_INBOX = 2L;
    public static final long DRAWER_LIVE_STREAMING = 3L;
    public static final long DRAWER_COMPOSE = 4L;
    public static final long DRAWER_VOICE = 5L;
    public static final long DRAWER_CAMERA = 6L;
    public static final long DRAWER_DRAFTS = 7L;
    public static final long DRAWER_OUTBOX = 8L;
    public static final long DRAWER_SENT = 9L;
    public static final long DRAWER_TRASH = 10L;
    public static final long DRAWER_CUSTOM_GROUPS = 11L;
    public static final long DRAWER_FEEDBACK = 12L;

    /**
     * Width of the drawer panel in dp.
     */
    private static final int DRAWER_WIDTH_DP = 280;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private View profileRow;
    private View logoutRow;
    private QuickLinkAdapter quickLinkAdapter;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * The toolbar the drawer toggle is shown on.
     */
    public abstract Toolbar getToolbar();

    /**
     * Identifier of the drawer row this screen stands for; picking that row only closes the drawer.
     */
    protected abstract long getDrawerSelection();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wrapContentInDrawer();
        setAdapterIfAny();
        EventsListeners.getInstance().registerListeners(this, ListinerCategory.MESSAGES_LIST);
        if (FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_LIVE_STREAM")) {
            Utility.initLiveStreamForMember(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again because any screen's onDestroy clears the whole category.
        EventsListeners.getInstance().registerListeners(this, ListinerCategory.MESSAGES_LIST);
        refreshDrawerItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventsListeners.getInstance().unRegisterAllListener(ListinerCategory.MESSAGES_LIST);
    }

    /**
     * Moves the layout the subclass set into a DrawerLayout whose start panel is the quick link
     * list.
     */
    private void wrapContentInDrawer() {
        ViewGroup contentParent = (ViewGroup) findViewById(android.R.id.content);
        if (contentParent == null || contentParent.getChildCount() == 0) {
            return;
        }
        View screen = contentParent.getChildAt(0);
        contentParent.removeView(screen);

        drawerLayout = new DrawerLayout(this);
        drawerLayout.addView(screen, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        drawerList = new ListView(this);
        drawerList.setBackgroundColor(Color.WHITE);
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int drawerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DRAWER_WIDTH_DP, getResources().getDisplayMetrics());
        drawerLayout.addView(drawerList, new DrawerLayout.LayoutParams(drawerWidth,
                ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));
        contentParent.addView(drawerLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        profileRow = createDrawerRow(Utility.getInstance().getUserName(),
                Utility.getInstance().getMemberId(), R.drawable.icn_profile_pic);
        logoutRow = createDrawerRow(getString(R.string.label_logout), null, R.drawable.icn_logout);
        drawerList.addHeaderView(profileRow);
        drawerList.addFooterView(logoutRow);
        drawerList.setOnItemClickListener(this);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, getToolbar(),
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The counts under the inbox and outbox rows are refreshed each time the drawer
                // opens; the tasks redraw the rows when they finish.
                executeAsync(new GetMessageCountTask(DrawerBaseActivity.this));
                executeAsync(new GetOutboxCountTask(DrawerBaseActivity.this));
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * A row in the look of the quick link rows, for the profile header and the logout footer.
     */
    private View createDrawerRow(String title, String subtitle, int iconResId) {
        View row = LayoutInflater.from(this).inflate(R.layout.ui_home_list_row, drawerList, false);
        ((TextView) row.findViewById(R.id.toptext)).setText(title);
        TextView bottom = (TextView) row.findViewById(R.id.bottomtext);
        if (subtitle != null && subtitle.length() > 0) {
            bottom.setText(subtitle);
            bottom.setVisibility(View.VISIBLE);
        } else {
            bottom.setVisibility(View.GONE);
        }
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(iconResId);
        return row;
    }

    /**
     * Binds the quick link rows to the drawer list and marks this screen's row.
     */
    @Override
    public void setAdapterIfAny() {
        if (drawerList == null) {
            return;
        }
        List<String> items = new ArrayList<String>(
                Arrays.asList(getResources().getStringArray(R.array.drawer_quick_links)));
        quickLinkAdapter = new QuickLinkAdapter(this, R.layout.ui_home_list_row, items);
        drawerList.setAdapter(quickLinkAdapter);
        drawerList.setItemChecked((int) getDrawerSelection() - 1 + drawerList.getHeaderViewsCount(), true);
    }

    /**
     * The home screens have no background work of their own; a subclass adds its tasks here.
     */
    @Override
    public void addBackgroundTasks() {
    }

    /**
     * Redraws the drawer rows, whose counts are read from the stored values on each bind.
     */
    public void refreshDrawerItems() {
        if (quickLinkAdapter != null) {
            quickLinkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the total of unread QuickChat messages under the QuickChat row.
     */
    public void updateQCUnreadCount(int count) {
        if (quickLinkAdapter != null) {
            quickLinkAdapter.setUnreadMessages(count);
            quickLinkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows or hides the refresh spinner; safe to call from any thread and with a null layout.
     */
    protected void loadingIndicator(final SwipeRefreshLayout swipeRefreshLayout,
                                    final boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        closeDrawer();
        if (view == profileRow) {
            startActivity(new Intent(this, UserProfile.class));
        } else if (view == logoutRow) {
            confirmLogout();
        } else {
            long selection = position - drawerList.getHeaderViewsCount() + 1;
            drawerList.setItemChecked((int) getDrawerSelection() - 1 + drawerList.getHeaderViewsCount(), true);
            openDrawerSelection(selection);
        }
    }

    /**
     * Opens the screen behind a drawer row. Rows of features switched off show a notice instead.
     */
    private void openDrawerSelection(long selection) {
        if (selection == getDrawerSelection()) {
            return;
        }
        Intent intent = null;
        if (selection == DRAWER_QUICK_CHAT) {
            if (FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_QUICKCHAT")) {
                intent = new Intent(this, MyConversationListActivity.class);
                // The home screens are reused when already open below this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } else if (selection == DRAWER_INBOX) {
            // The Inbox is made current before the message list opens, as for a tapped push.
            DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
            Utility.getInstance().setCurrentFolder(new FolderInfo(dbAdapter.getFolderId("Inbox"), "Inbox", 0));
            intent = new Intent(this, MyMessages.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (selection == DRAWER_LIVE_STREAMING) {
            // The module's flag and the cloud config's, as LogoutCommand reads them; the module
            // is set up for the member first, as for a live-stream push.
            if (FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_LIVE_STREAM")
                    && Utility.isLiveStreamAvailable()) {
                Utility.initLiveStreamingConfiguration(this);
                intent = new Intent(this, LSDashboardActivity.class);
            }
        } else if (selection == DRAWER_COMPOSE) {
            intent = new Intent(this, ComposeMessage.class);
        } else if (selection == DRAWER_VOICE) {
            // Mode 2 opens the recorder straight away.
            new MediaCommand(this, 2, Attachment.MediaTypesEnum.AUDIO.ordinal()).executeCommand();
            return;
        } else if (selection == DRAWER_CAMERA) {
            // Mode -1 asks for library or camera first.
            new MediaCommand(this, -1, Attachment.MediaTypesEnum.PHOTO.ordinal()).executeCommand();
            return;
        } else if (selection == DRAWER_DRAFTS) {
            intent = new Intent(this, DraftMessages.class);
        } else if (selection == DRAWER_OUTBOX) {
            intent = new Intent(this, Outbox.class);
        } else if (selection == DRAWER_SENT) {
            intent = new Intent(this, SentMessages.class);
        } else if (selection == DRAWER_TRASH) {
            intent = new Intent(this, TrashMessages.class);
        } else if (selection == DRAWER_CUSTOM_GROUPS) {
            if (FunctionalityReader.getInstance().getConstantBooleanValue("CUSTOM_GROUPS")) {
                intent = new Intent(this, ManageCustomGroups.class);
            }
        } else if (selection == DRAWER_FEEDBACK) {
            intent = new Intent(this, Feedback.class);
        }

        if (intent != null) {
            startActivity(intent);
        } else {
            Utility.getInstance().showToast(this, R.string.label_feature_unavailable);
        }
    }

    /**
     * Logs out only after the user confirms; the logout itself shows its own progress.
     */
    private void confirmLogout() {
        ScreenUtils.executeCommandAlert(this, new String[]{"",
                        getString(R.string.confirm_logout),
                        getString(R.string.label_dialog_yes),
                        getString(R.string.label_dialog_no)},
                new LogoutCommand(this, true),
                new NullCommand());
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The message list closes itself when its rows no longer match its data and asks for a
     * reload; the screen below it opens a fresh message list.
     */
    @Override
    public void broadCastEvent(ListinerCategory category, ChangeEvents event, Bundle data) {
        if (category == ListinerCategory.MESSAGES_LIST && event == ChangeEvents.RELOAD
                && !isFinishing()) {
            startActivity(new Intent(this, MyMessages.class));
        }
    }
}
