/*
 * Stores the chosen sort parameters in the static Sorter state, then starts an update on the
 * singleton message view observable.
 */
package com.ixrino.cloudmessage.commands;

import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.sort.Sorter;
import com.ixrino.cloudmessage.utils.Constants;

public class SortCommand implements ICommand {

    private Constants.MessageSortingParams sortingParams;

    public SortCommand(Constants.MessageSortingParams sortingParams)
    {
        this.sortingParams = sortingParams;
    }

    @Override
    public void executeCommand()
    {
        // Set before the update starts, so the update runs with these parameters.
        Sorter.setSortingParams(sortingParams);
        MessageViewObservable.getInstance().beginUpdate(1);
    }
}
