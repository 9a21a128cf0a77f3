/*
 * Routes clicks, check changes and focus changes from the compose-message screen to the
 * ComposeMessage activity it wraps. Each handler first hides the activity's popup layout, then
 * acts on the widget's id. The contact picker and attachment manager get their data through the
 * ExtendedDataHolder singleton rather than intent extras. They are started for result with request
 * codes 0 and 2, so the activity can tell the two results apart.
 */
package com.ixrino.cloudmessage.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.activity.ComposeMessage;
import com.ixrino.cloudmessage.activity.ManageAttachments;
import com.ixrino.cloudmessage.activity.MyContacts;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class ComposeMessageController
        implements View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The activity that every handler calls back into.
     */
    private ComposeMessage composeMessage;

    public ComposeMessageController(ComposeMessage composeMessage) {
        this.composeMessage = composeMessage;
    }

    @Override
    public void onClick(View view) {
        composeMessage.hidePopupLayout();
        Intent intent = new Intent();
        int id = view.getId();
        // Ids matched by no branch do nothing beyond hiding the popup.
        if (id == R.id.cm_contacts_btn) {

            intent.setClass(composeMessage, MyContacts.class);

            // Pre-load contact list
            ExtendedDataHolder.getInstance().putExtra("selectedContactsList",
                    new ArrayList<>(composeMessage.getContacts()));

            // Groups and their selected counts are handed over as the activity returns them,
            // without the new list made for contacts, and cast to raw ArrayList and HashMap.
            ExtendedDataHolder.getInstance().putExtra("selectedGroupsList",
                    (ArrayList) composeMessage.getGroups());

            ExtendedDataHolder.getInstance().putExtra("groupsSelectedCounts",
                    (HashMap) composeMessage.getGroupsSelectedCounts());

            composeMessage.startActivityForResult(intent, 0);
        } else if (id == R.id.att_media) {
            composeMessage.onOptionMedia(view);
        } else if (id == R.id.att_link) {
            composeMessage.onOptionLink();
        } else if (id == R.id.att_audio) {
            composeMessage.onOptionAudio(view);
        } else if (id == R.id.att_sku) {
            composeMessage.onOptionSku();
        } else if (id == R.id.att_media_links) {
            composeMessage.onOptionMediaLinks();
        } else if (id == R.id.attachments_info) {
            Intent intent2 = new Intent(composeMessage, ManageAttachments.class);
            // The bundle stays empty; the attachments travel through ExtendedDataHolder instead,
            // copied into a new list.
            Bundle bundle = new Bundle();
            ExtendedDataHolder.getInstance().putExtra("attachments",
                    new ArrayList<>(composeMessage.getAttachments()));

            intent2.putExtras(bundle);
            composeMessage.startActivityForResult(intent2, 2);
        } else if (id == R.id.cm_send_btn) {
            composeMessage.sendMessage();
        } else if (id == R.id.home_btn_top) {
            // Go back to Default Landing Screen
            Class landingScreen = FunctionalityReader.getInstance().getConstantClassValue("DEFAULT_LANDING_SCREEN");
            // The landing screen class is looked up by the DEFAULT_LANDING_SCREEN key on each
            // click rather than fixed here.
            intent.setClass(composeMessage, landingScreen);
            composeMessage.startActivity(intent);
        } else if (id == R.id.cm_recipients_btn) {
            composeMessage.showRecipientDetail();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        composeMessage.hidePopupLayout();
        int id = compoundButton.getId();
        // b is the new checked state and is passed straight through; other compound buttons only
        // hide the popup.
        if (id == R.id.cm_isreplyall) {
            composeMessage.checkReplyAll(b);
        } else if (id == R.id.cm_isprivate) {
            composeMessage.checkisPrivate(b);
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        composeMessage.hidePopupLayout();
    }
}
