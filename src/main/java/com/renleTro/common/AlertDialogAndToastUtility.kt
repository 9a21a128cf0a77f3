/*
 * Shows centred toasts and builds alert dialogs in one shared theme, with "OK" and optionally
 * "Cancel" buttons. Every dialog is non-cancelable, so back presses and outside touches do not
 * close it, and only a button dismisses it. The show variants display the dialog at once. The get
 * variants return it unshown, so the caller decides when to show or dismiss it.
 */
package com.renleTro.common

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.renleTro.R

object AlertDialogAndToastUtility {

    /**
     * These equal DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. One listener receives both
     * buttons' clicks, so it compares its which argument against these values to tell them apart.
     */
    const val POSITIVE_BUTTON_ID: Int = -1
    const val NEGATIVE_BUTTON_ID: Int = -2

    fun showShortToast(appContext: Context, message: String) {
        val toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT)
        // Offsets of zero keep the toast exactly at screen centre rather than the default bottom
        // position.
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    fun showLongToast(appContext: Context, message: String) {
        val toast = Toast.makeText(appContext, message, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    fun showAlertDialogueWithPositiveButton(
        context: Context,
        message: String,
        listener: DialogInterface.OnClickListener?
    ) {
        // A null listener still adds the button, and a click then just dismisses the dialog.
        val builder = AlertDialog.Builder(context, R.style.ls_alert_theme)
        builder.setMessage(message).setPositiveButton("OK", listener)
                .setCancelable(false)

        val alertDialog = builder.create()

        alertDialog.show()
    }

    fun getAlertDialogueWithPositiveButton(
        context: Context, message: String, listener: DialogInterface.OnClickListener?
    ): AlertDialog {
        val builder = AlertDialog.Builder(context, R.style.ls_alert_theme)
        builder.setMessage(message).setPositiveButton("OK", listener)
                .setCancelable(false)

        return builder.create()
    }

    fun getAlertDialogueWithPositiveAndNegativeButton(
        context: Context, message: String, listener: DialogInterface.OnClickListener?
    ): AlertDialog {
        val builder = AlertDialog.Builder(context, R.style.ls_alert_theme)
        // The same listener is given to both buttons; callers branch on which.
        builder.setMessage(message).setPositiveButton("OK", listener)
            .setNegativeButton("Cancel", listener).setCancelable(false)
        return  builder.create()
    }

    fun showAlertDialogueWithPositiveAndNegativeButton(
        context: Context,
        message: String,
        listener: DialogInterface.OnClickListener?
    ) {
        val builder = AlertDialog.Builder(context, R.style.ls_alert_theme)
        builder.setMessage(message).setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener).setCancelable(false)

        // builder.show() creates and shows in one step, so no dialog reference is returned to the
        // caller.
        builder.show()
    }

    fun showAlertDialogueWithPositiveAndNegativeButton(
        context: Context,
        message: String,
        positiveButtonText: String,
        negativeButtonText: String,
        listener: DialogInterface.OnClickListener?
    ) {
        val builder = AlertDialog.Builder(context, R.style.ls_alert_theme)
        // Same as the overload above but with caller-supplied button labels.
        builder.setMessage(message).setPositiveButton(positiveButtonText, listener)
        builder.setNegativeButton(negativeButtonText, listener).setCancelable(false)

        builder.show()
    }

}
