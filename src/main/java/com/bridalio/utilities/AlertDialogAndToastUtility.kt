/*
 * Shows centred toasts and builds alert dialogs with a fixed set of buttons. Every dialog uses the
 * ls_alert_theme style and is not cancelable, so the back key and taps outside it do nothing. Both
 * buttons send their clicks to the one listener passed in, which tells them apart by its which
 * argument. The get variants return the dialog without showing it, and the show variants display
 * it at once.
 */
package com.bridalio.utilities

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.example.livestream.R

object AlertDialogAndToastUtility {

    /**
     * These match the which values Android passes to a dialog click listener, BUTTON_POSITIVE (-1)
     * and BUTTON_NEGATIVE (-2).
     */
    const val POSITIVE_BUTTON_ID = -1
    const val NEGATIVE_BUTTON_ID = -2

    fun showShortToast(appContext: Context, message: String) {
        val toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT)
        // Gravity.CENTER with zero x and y offsets places the toast in the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    fun showLongToast(appContext: Context, message: String) {
        val toast = Toast.makeText(appContext, message, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    // methods for alert dialogue
    fun showAlertDialogueWithPositiveButton(
        context: Context, message: String,
        listener: DialogInterface.OnClickListener?
    ) {
        // A null listener still closes the dialog on OK, because dialog buttons dismiss it on
        // their own.
        val alertDialogBuilder = AlertDialog.Builder(context, R.style.ls_alert_theme)
            .setMessage(message)
            .setPositiveButton("OK", listener)
            .setCancelable(false)
        // show() builds and displays the dialog in one step, so the caller gets no handle to
        // dismiss it later; the get variant returns one.
        alertDialogBuilder.show()
    }

    fun getAlertDialogueWithPositiveButton(
        context: Context, message: String,
        listener: DialogInterface.OnClickListener?
    ): AlertDialog {
        val alertDialogBuilder = AlertDialog.Builder(context, R.style.ls_alert_theme)
            .setMessage(message)
            .setPositiveButton("OK", listener)
            .setCancelable(false)
        return alertDialogBuilder.create()
    }

    /**
     * The button labels are fixed as OK and Cancel; the overload further down takes custom labels.
     */
    fun getAlertDialogueWithPositiveAndNegativeButton(
        context: Context, message: String,
        listener: DialogInterface.OnClickListener?
    ): AlertDialog {
        val alertDialogBuilder = AlertDialog.Builder(context, R.style.ls_alert_theme)
            .setMessage(message)
            .setPositiveButton("OK", listener)
            .setNegativeButton("Cancel", listener)
            .setCancelable(false)
        return alertDialogBuilder.create()
    }

    fun showAlertDialogueWithPositiveAndNegativeButton(
        context: Context, message: String,
        listener: DialogInterface.OnClickListener?
    ) {
        val alertDialogBuilder = AlertDialog.Builder(context, R.style.ls_alert_theme)
            .setMessage(message)
            .setPositiveButton("OK", listener)
            .setNegativeButton("Cancel", listener)
            .setCancelable(false)
        alertDialogBuilder.show()
    }

    fun showAlertDialogueWithPositiveAndNegativeButton(
        context: Context, message: String,
        positiveButtonText: String, negativeButtonText: String,
        listener: DialogInterface.OnClickListener?
    ) {
        // The same as the OK/Cancel variant, but with caller-supplied labels; the listener still
        // receives -1 or -2 whatever the labels say.
        val alertDialogBuilder = AlertDialog.Builder(context, R.style.ls_alert_theme)
            .setMessage(message)
            .setPositiveButton(positiveButtonText, listener)
            .setNegativeButton(negativeButtonText, listener)
            .setCancelable(false)
        alertDialogBuilder.show()
    }
}
