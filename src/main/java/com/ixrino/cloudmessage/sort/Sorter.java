package com.ixrino.cloudmessage.sort;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.commands.ICommand;
import com.ixrino.cloudmessage.commands.SortCommand;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.ScreenUtils;

import java.util.Comparator;

/**
 * Holds the order the inbox is shown in, chosen by the user from the sort dialog. The database
 * pages (DBAdapter.getFolderMessages) and the in-memory list use the same order.
 */
public final class Sorter {

    private static Constants.MessageSortingParams sortingParams =
            Constants.MessageSortingParams.SORT_MESSAGES_DATE_WISE;

    private Sorter() {
    }

    public static synchronized Constants.MessageSortingParams getSortingParams() {
        return sortingParams;
    }

    public static synchronized void setSortingParams(Constants.MessageSortingParams params) {
        sortingParams = params;
    }

    /**
     * Shows the sort choices; picking one runs a SortCommand, which sets the order and asks the
     * inbox to reload.
     */
    public static void showOptions(Context context) {
        CharSequence[] items = new CharSequence[]{
                context.getString(R.string.label_sort_date_wise),
                context.getString(R.string.label_sort_read_first),
                context.getString(R.string.label_sort_unread_first)};
        ICommand[] commands = new ICommand[]{
                new SortCommand(Constants.MessageSortingParams.SORT_MESSAGES_DATE_WISE),
                new SortCommand(Constants.MessageSortingParams.SORT_READ_MESSAGES_FIRST),
                new SortCommand(Constants.MessageSortingParams.SORT_UNREAD_MESSAGES_FIRST)};
        ScreenUtils.executeCommandAlert(context,
                new String[]{context.getString(R.string.label_sort_by)}, items, commands);
    }

    /**
     * The comparator for the current order: newest first, with read or unread messages put
     * ahead when the user chose so.
     */
    public static Comparator<BaseModel> getApplicationSortComparator() {
        final Constants.MessageSortingParams params = getSortingParams();
        final DateWiseMessageSorter dateWise = new DateWiseMessageSorter();
        return new Comparator<BaseModel>() {
            @Override
            public int compare(BaseModel first, BaseModel second) {
                boolean firstRead = ((SavedMessage) first).getIsRead();
                boolean secondRead = ((SavedMessage) second).getIsRead();
                if (firstRead != secondRead) {
                    if (params == Constants.MessageSortingParams.SORT_READ_MESSAGES_FIRST) {
                        return firstRead ? -1 : 1;
                    }
                    if (params == Constants.MessageSortingParams.SORT_UNREAD_MESSAGES_FIRST) {
                        return firstRead ? 1 : -1;
                    }
                }
                return dateWise.compare(first, second);
            }
        };
    }
}
