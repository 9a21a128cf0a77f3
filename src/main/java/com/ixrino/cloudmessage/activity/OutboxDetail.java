/*
 * Shows the details of one outbox message, read from the extras "to", "subject", "attachmentCount"
 * and "body" that Outbox.openMessageDetail puts into the intent. initUIComponents must run before
 * populateFields, because it binds the text views that populateFields fills. With no extras, the
 * views keep their layout text.
 */
package com.ixrino.cloudmessage.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.RenleTroActivity;

/**
 * This class shows failed messages details. It is opened when user
 * selects one of the failed messages.
 */
public class OutboxDetail extends RenleTroActivity {
    private TextView to, subject, no_of_attachments, body;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false);
        setContentView(R.layout.ui_activity_outbox_detail);
        initUIComponents();
        populateFields();
    }

    private void populateFields() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            to.setText(bundle.getString("to"));
            subject.setText(bundle.getString("subject"));
            // A missing "attachmentCount" gives 0 from Bundle.getInt, so the label then reads 0
            // followed by the attached suffix.
            no_of_attachments.setText(bundle.getInt("attachmentCount")
                    + getString(R.string.label_attached));
            body.setText(bundle.getString("body"));
        }

    }

    @Override
    public void initUIComponents() {
        this.to = (TextView) findViewById(R.id.out_to_text);
        this.subject = (TextView) findViewById(R.id.out_subject_text);
        this.no_of_attachments = (TextView) findViewById(R.id.out_no_attachment_label);
        this.body = (TextView) findViewById(R.id.out_body_text);

    }

    @Override
    public void addListeners() {

    }

    @Override
    public void addBackgroundTasks() {

    }

    @Override
    public void setAdapterIfAny() {

    }
}
