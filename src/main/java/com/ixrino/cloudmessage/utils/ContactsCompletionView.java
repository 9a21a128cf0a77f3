/*
 * A token-entry field for message recipients: each selected Group becomes an inflated token view,
 * and typed text drives a delayed recipient search. initialze must run before use, since it
 * installs the popup, the listeners and an initially empty adapter. onTextChanged calls reset and
 * then starts a 500 ms timer. When the timer fires, a SearchRecipientTask starts only if the text
 * has not changed and has at least three characters. When ENABLE_QUICK_SEARCH is on,
 * updatePosition records where the typed word sits, so clearEnteredText can delete it later.
 */
package com.ixrino.cloudmessage.utils;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.RecipientFilteredArrayAdapter;
import com.ixrino.cloudmessage.async.SearchRecipientTask;
import com.ixrino.cloudmessage.model.Group;
import com.tallenia.activity.QCActionbarBaseActivity;
import com.tokenautocomplete.CustomPopupWindow;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/************************************************************************************
*
* ContactsCompletionView class is used to view, delete and add the recipient which has been added for the particular message.
************************************************************************************/



public class ContactsCompletionView extends TokenCompleteTextView {
    /**
     * Replaced on every text change, because reset cancels it and a cancelled Timer cannot
     * schedule new tasks.
     */
    private Timer timer = new Timer();
    /**
     * Most recently started search; it is cancelled before a newer one is created and whenever
     * reset runs.
     */
    private SearchRecipientTask searchTask;
    /**
     * Start and end offsets of the typed word within the text, end exclusive; both are 0 when the
     * text holds no word.
     */
    private int[] textRange = new int[2]; 
    /**
     * Compared with the current token count in getLength; set only through setLength.
     */
    private int length;

    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * When isEditable is false, the hint is cleared and focus and token selection are turned off,
     * so the field shows tokens without accepting input. The adapter starts empty, and a later
     * setAdapter call replaces it.
     */
    public void initialze(Context context, int setthrehold, TokenDeleteStyle tokenDeleteStyle, boolean islistEditable, TokenListener tokenListner, boolean isallowCollapse, boolean isEditable, TextWatcher textWatcher) {
        setPopupIds(R.layout.ui_popup_layout, R.id.ic_remove, R.id.title);
        setThreshold(setthrehold);
        setDeletionStyle(tokenDeleteStyle);
        allowDuplicates(islistEditable);
        setTokenListener(tokenListner);
        allowCollapse(isallowCollapse);
        setHint(isEditable ? getHint() : "");
        setTokenClickStyle(isEditable ? TokenClickStyle.SelectDeselect : TokenClickStyle.None);
        setFocusable(isEditable);
        setFocusableInTouchMode(isEditable);
        setPopupWindow(new CustomPopop(context, this));
        addTextChangedListener(textWatcher);
        setAdapter(context, new ArrayList<>());
    }

    /**
     * Assigns the field inherited from TokenCompleteTextView, so the parent class works with this
     * popup.
     */
    public void setPopupWindow(CustomPopupWindow popupWindow){
    	this.customPopupWindow = popupWindow;
    }

	@Override
    public View getViewForObject(Object object) {
        // Every token object must be a Group; any other type fails this cast.
        Group contatct = (Group) object;
        // The parent is passed only for layout parameters; with attachToRoot false, the token view
        // is not added to it.
        LinearLayout view = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ui_contact_token, (ViewGroup) getParent(), false);
        TextView textView = view.findViewById(R.id.title);
        // The separator suffix is appended only when ENABLE_QUICK_SEARCH is off.
        textView.setText(contatct.getName()+ (FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_QUICK_SEARCH") ? "" : getLength()) );
        return view;
    }

    private String getLength(){
        // Returns ", " while length - 1 exceeds the token count. With length 3 and one token, 2 >
        // 1 gives ", "; with two tokens, 2 > 2 is false, so no separator follows.
        return length - 1 > getObjects().size() ? ", " : "";
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Clearing the Entered text
     */
    public void clearEnteredText() {
        // An offset is -1 when the stripped word was not found in the text, for example "a,b"
        // stripped to "ab", and then nothing is deleted.
        if (textRange[0] >= 0 && textRange[1] >= 0) {
            getText().delete(textRange[0], textRange[1]);
        }
    }

    /**
     * Updating the start and end position of the entered text.
     * @param text: current entered text.
     */
    public void updatePosition(String text) {
        // Example: for " sam" the word is "sam", the start is 1 and the end is lastIndexOf('m') +
        // 1 = 4, so delete(1, 4) later removes exactly "sam".
        String lastWord = text.replaceAll(",", "").trim();
        if (lastWord != null && lastWord.length() > 0) {
            textRange[0] = text.indexOf(lastWord);
            textRange[1] = text.lastIndexOf(lastWord.charAt(lastWord.length() - 1)) + 1;
        } else {
            textRange[0] = 0;
            textRange[1] = 0;
        }
    }

    /**
     * Getting the new word changes based on text watchers.
     * @param text : string value of the current word
     */
    public void onTextChanged(Context context, CharSequence text) {

        if(FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_QUICK_SEARCH")){
            updatePosition(text.toString());
        }
        // Cancels the pending timer and any running search before scheduling a fresh one, so only
        // the last change within 500 ms can trigger a search.
        reset();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread. Comparing with the text captured at scheduling
                // drops the search if the user kept typing.
                String result = getEditableText().toString();
                if (result.equals(text.toString())) {
                    // Text shorter than three characters starts no search.
                    int restrictNumberOfSearchCharacters = 3;
                    if (result.length() >= restrictNumberOfSearchCharacters) {
                        if (searchTask != null)
                            searchTask.cancel(true);
                        // The context must be a QCActionbarBaseActivity, which runs the task.
                        searchTask = new SearchRecipientTask(context, getEditableText().toString());
                        ((QCActionbarBaseActivity) context).invokebackgroundTasks(searchTask);
                    }
                }
            }
        }, 500);
    }

    /**
     * Canceling the timer and the running search task.
     */
    public void reset() {
        // Cancelling the timer drops its scheduled task that has not yet started.
        if (timer != null)
            timer.cancel();
        if (searchTask != null) {
            searchTask.cancel(true);
        }
    }

    /**
     * Getting Recipeints Card Adapter for the list of recipients
     */
    public void setAdapter(Context context, List<Group> contactList) {
        // Builds a new RecipientFilteredArrayAdapter on each call, replacing any previous adapter.
        RecipientFilteredArrayAdapter adapter = new RecipientFilteredArrayAdapter(context, R.layout.ui_row_layout, contactList);
        setAdapter(adapter);
    }

    /**
     * Checking for recipients are loaded or not
     */
    public boolean isCompletionViewLoadingCompleted() {
        // Any non-zero fetch status counts as loaded; only 0 means still loading.
        return (Utility.getInstance().getFetchLOSDataStatus()!= 0);
    }
}
