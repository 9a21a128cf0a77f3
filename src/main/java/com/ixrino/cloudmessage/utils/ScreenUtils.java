package com.ixrino.cloudmessage.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.commands.ICommand;
import com.ixrino.cloudmessage.commands.ISingleCommandOverDataArray;

/**
 * Intent: ScreenUtils is utility class for screens(activity/dialog/popup) ,holding common helper functions&utils.
 *
 */
public class ScreenUtils {
    /**
     * Throwing here keeps the class from being instantiated, even through reflection; all members
     * are static.
     */
    private ScreenUtils() {
        throw new IllegalStateException("QCUtility class");
    }

    /**
     * Description: For alert with confirmation dialog
     *
     * @param context
     * @param strings   array of string messages
     *                  strings[0] &rarr; Alert Title
     *                  strings[1] &rarr; Alert message
     *                  strings[2] &rarr; Positive Button
     *                  strings[3] &rarr; Negative Button
     * @param command    ICommand implementer for Yes
     * @param dismssCommand ICommand implementer for NO
     */
    public static void executeCommandAlert(Context context, final String[] strings, final ICommand command, final ICommand dismssCommand) {
        // Only this two-button variant applies R.style.MyAlertDialogTheme; the other dialogs use
        // the context's default theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
        // strings needs at least four entries here. A shorter array throws
        // ArrayIndexOutOfBoundsException before any dialog is built. The dialog is not cancelable,
        // so back or an outside touch will not close it, and the user must pick a button.
        builder.setMessage(strings[1])
                .setCancelable(false)
                .setPositiveButton(strings[2], new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        command.executeCommand();
                    }
                })
                .setNegativeButton(strings[3], new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // The command runs before the dialog closes.
                        dismssCommand.executeCommand();
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(strings[0]);
        alert.show();
        // This must come after show(). The message view is only found through findViewById once
        // the dialog's content is installed, so an earlier call would leave the default size.
        setMessageTextSize(alert);
    }

    /**
     * Description: For alert with confirmation dialog
     *
     * @param context
     * @param strings   array of string messages
     *                  strings[0] &rarr; Alert Title
     *                  strings[1] &rarr; Alert message
     *                  strings[2] &rarr; Positive Button
     * @param command    ICommand implementer for OK
     */
    public static void executeCommandAlert(Context context, final String[] strings, final ICommand command) {
        // This single-button variant reads strings[0] to strings[2], so it needs at least three
        // entries.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(strings[1])
                .setCancelable(false)
                .setPositiveButton(strings[2], new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        command.executeCommand();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(strings[0]);
        alert.show();
        setMessageTextSize(alert);
    }

    /**
     * Description: For alert with three button .
     *
     * @param context
     * @param strings   array of string messages
     *                  strings[0] &rarr; Alert Title
     *                  strings[1] &rarr; Alert message
     *                  strings[2] &rarr; Positive Button
     *                  strings[3] &rarr; Negative Button
     *                  strings[4] &rarr; Neutral Button
     * @param command         ICommand implementer for OK
     * @param dismssCommand   ICommand implementer for Cancel
     * @param neutralCommand  ICommand implementer for Neutral button
     */
    public static void executeCommandAlert(final Context context, final String[] strings, final ICommand command,
                                           final ICommand dismssCommand, final ICommand neutralCommand) {

        // This three-button variant reads strings[0] to strings[4], so it needs at least five
        // entries. Negative and neutral run their command, then cancel the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(strings[1])
                .setCancelable(false)
                .setPositiveButton(strings[2], new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        command.executeCommand();
                    }
                })
                .setNegativeButton(strings[3], new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dismssCommand.executeCommand();
                        dialog.cancel();
                    }
                })
                .setNeutralButton(strings[4], new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        neutralCommand.executeCommand();
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(strings[0]);
        alert.show();
        setMessageTextSize(alert);
    }

    /**
     * Description: For alert with list items
     *
     * @param context
     * @param strings     Array of String
     *                    strings[0] &rarr; title of alert
     * @param items       CharSequence array containing list of name to display
     * @param commands    Command array containing ICommand implementer
     */
    public static void executeCommandAlert(Context context, final String[] strings, CharSequence[] items,
                                           final ICommand... commands){

        // This list variant uses only strings[0], as the title. The dialog has no message or
        // buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(strings[0]);
        builder.setAdapter(createListAdapter(context, items),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        // commands is matched to items by position and needs at least as many
                        // entries as items. Tapping an item with no command at that index throws.
                        commands[item].executeCommand();
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        // There is no setMessageTextSize call here, because a list dialog has no message view.
        alert.show();
    }

    /**
     * Description: For alert with list items
     *
     * @param context
     * @param strings     Array of String
     *                    strings[0] &rarr; title of alert
     * @param items       CharSequence array containing list of name to display
     * @param singleCommand    Implementation of {@link ISingleCommandOverDataArray} for handle all item clicks
     */
    public static void executeCommandAlert(Context context, final String[] strings, CharSequence[] items,
                                           final ISingleCommandOverDataArray singleCommand){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(strings[0]);
        builder.setAdapter(createListAdapter(context, items),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        // One command handles every row and receives the tapped index, so items
                        // and any data array the command reads must share order.
                        singleCommand.executeCommand(item);
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Each item is converted with toString(), so any styling spans in a CharSequence are dropped.
     * A null item throws NullPointerException. An empty array gives an empty list.
     */
    private static ListAdapter createListAdapter(Context context, CharSequence[] items) {

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                context,
                android.R.layout.select_dialog_item
        );

        for (CharSequence item : items) {
            adapter.add(item.toString());
        }
        return adapter;
    }

    /**
     * setTextSize(float) uses sp units, so the message text is 18sp. The method does nothing if
     * the dialog or its message view is null.
     */
    private static void setMessageTextSize(AlertDialog dialog){

        if(dialog!=null){

            TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);

            if(messageTextView!=null){

                messageTextView.setTextSize(18f);
            }



        }

    }
}
