package com.ixrino.cloudmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.IntentLabels;
import com.mobile.emojis.view.RichEditText;
import com.tallenia.utils.QCUtility;

import java.util.Objects;

/**
 * Screen for editing a quick message body; the edited text goes back to the caller as the activity
 * result.
 */
public class ComposeQuickMessage extends RenleTroActivity implements View.OnClickListener {

    private RichEditText bodyEditText;
    private Button sendButton;
    private String quickMessageBody = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if the theme supplies no action bar, so this screen needs one.
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.ui_activity_compose_quick_message);
        // Must be read before initUIComponents, which puts this value into the edit field.
        quickMessageBody = getIntent().getStringExtra(IntentLabels.QUICK_MESSAGE_BODY.getKey());

        initUIComponents();
        addListeners();
    }

    @Override
    public void initUIComponents() {
        bodyEditText = findViewById(R.id.cqm_body);
        sendButton = findViewById(R.id.cqm_send_btn);

        bodyEditText.customEmojiEnabled(FunctionalityReader.getInstance()
                .getConstantBooleanValue("ENABLE_CUSTOM_EMOJI"));
        // IME_FLAG_NO_EXTRACT_UI
        bodyEditText.setImeOptions(268435456);
        bodyEditText.setControlBar(findViewById(R.id.controlbar));
        bodyEditText.setText(quickMessageBody);
        // Puts the cursor after any prefilled text.
        bodyEditText.setSelection(bodyEditText.getText().length());
    }

    @Override
    public void addListeners() {
        sendButton.setOnClickListener(this);
    }

    @Override
    public void addBackgroundTasks() {
        // no implementation
    }

    @Override
    public void setAdapterIfAny() {
        // no implementation
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cqm_send_btn) {
            returnResult();
        }
    }

    private void returnResult() {
        // Hides the keyboard before finish so it does not stay open over the calling screen.
        QCUtility.hideKeyboard(this, bodyEditText);
        Intent result = new Intent();
        // The result uses the same extra key as the incoming body, so the caller reads one key
        // both ways.
        result.putExtra(IntentLabels.QUICK_MESSAGE_BODY.getKey(),
                QCUtility.encodeToNonLossyAscii(bodyEditText.getText()
                        .toString()));
        setResult(RESULT_OK, result);
        finish();
    }
}
