// Stand-in for the changed (forked) tokenautocomplete TokenCompleteTextView the app was built
// with (no published version has its popup API): a comma-separated MultiAutoCompleteTextView that
// turns picked or added objects into token spans drawn with the subclass's views, reports tokens
// added and removed, and shows a CustomPopupWindow for a tapped token.
package com.tokenautocomplete;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each token sits in the text as ", ": the comma carries the TokenImageSpan (so the tokenizer
 * and the app's own search see only commas and spaces for tokens) and the space separates it
 * from what follows. Text the user types after the tokens is completed through the adapter; the
 * item picked becomes a token in place of the typed text.
 *
 * addObject, removeObject and clear run a moment later on the main thread, in the order called.
 * The TokenListener hears every token added or removed, by the user or by those calls.
 */
public abstract class TokenCompleteTextView extends MultiAutoCompleteTextView {

    /** What deleting part of a token does. */
    public enum TokenDeleteStyle {
        /** The whole token goes. */
        Clear
    }

    /** What tapping a token does. */
    public enum TokenClickStyle {
        None,
        /** Tapping shows the token's popup, tapping again hides it. */
        SelectDeselect
    }

    public interface TokenListener {
        void onTokenAdded(Object token);

        void onTokenRemoved(Object token);
    }

    /** The token's separator in the text; the span covers its first character. */
    private static final String TOKEN_TEXT = ", ";

    /** Set by subclasses; shown for a tapped token when the click style is SelectDeselect. */
    protected CustomPopupWindow customPopupWindow;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TokenImageSpan> spans = new ArrayList<TokenImageSpan>();
    private final List<TokenImageSpan> pendingRemoval = new ArrayList<TokenImageSpan>();
    private TokenListener listener;
    private TokenDeleteStyle deletionStyle = TokenDeleteStyle.Clear;
    private TokenClickStyle tokenClickStyle = TokenClickStyle.None;
    private boolean allowDuplicates = true;
    private boolean allowCollapse;
    private boolean editing;
    private Object selectedObject;
    private int popupLayoutId;
    private int popupRemoveId;
    private int popupTitleId;

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTokenizer(new CommaTokenizer());
        addTextChangedListener(new TokenTextWatcher());
    }

    /**
     * The view drawn for a token.
     */
    protected abstract View getViewForObject(Object object);

    /**
     * The popup layout, the id of its remove button and the id of its title, for the
     * CustomPopupWindow built afterwards.
     */
    public void setPopupIds(int layoutId, int removeId, int titleId) {
        this.popupLayoutId = layoutId;
        this.popupRemoveId = removeId;
        this.popupTitleId = titleId;
    }

    int getPopupLayoutId() {
        return popupLayoutId;
    }

    int getPopupRemoveId() {
        return popupRemoveId;
    }

    int getPopupTitleId() {
        return popupTitleId;
    }

    public void setDeletionStyle(TokenDeleteStyle deletionStyle) {
        this.deletionStyle = deletionStyle;
    }

    public void setTokenClickStyle(TokenClickStyle tokenClickStyle) {
        this.tokenClickStyle = tokenClickStyle;
    }

    /**
     * Whether an object equal to one already shown may be added again.
     */
    public void allowDuplicates(boolean allow) {
        this.allowDuplicates = allow;
    }

    /**
     * Whether tokens may collapse to a count while the view has no focus. This stand-in always
     * shows every token (the app never asks for collapsing).
     */
    public void allowCollapse(boolean allowCollapse) {
        this.allowCollapse = allowCollapse;
    }

    public void setTokenListener(TokenListener listener) {
        this.listener = listener;
    }

    /**
     * The objects of the tokens shown, in the order they were added.
     */
    public List<Object> getObjects() {
        List<Object> objects = new ArrayList<Object>();
        for (TokenImageSpan span : spans) {
            objects.add(span.getToken());
        }
        return objects;
    }

    /**
     * Adds a token for the object after the tokens already shown (before any typed text).
     */
    public void addObject(final Object object) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (object == null) {
                    return;
                }
                if (!allowDuplicates && getObjects().contains(object)) {
                    return;
                }
                insertToken(object, tokenInsertOffset());
            }
        });
    }

    /**
     * Removes the tokens whose objects equal the given one.
     */
    public void removeObject(final Object object) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (TokenImageSpan span : new ArrayList<TokenImageSpan>(spans)) {
                    if (span.getToken().equals(object)) {
                        removeToken(span);
                    }
                }
            }
        });
    }

    /**
     * Removes every token.
     */
    public void clear() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (TokenImageSpan span : new ArrayList<TokenImageSpan>(spans)) {
                    removeToken(span);
                }
            }
        });
    }

    public void hidePopupLayout() {
        if (customPopupWindow != null && customPopupWindow.isShowing()) {
            customPopupWindow.dismiss();
        }
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        selectedObject = selectedItem;
        return super.convertSelectionToString(selectedItem);
    }

    /**
     * Completion: the typed text is replaced by a token for the item picked.
     */
    @Override
    protected void replaceText(CharSequence text) {
        clearComposingText();
        Object object = selectedObject;
        selectedObject = null;
        Editable editable = getText();
        int end = getSelectionEnd();
        int start = new CommaTokenizer().findTokenStart(editable, end);
        editing = true;
        editable.delete(start, end);
        editing = false;
        if (object != null && (allowDuplicates || !getObjects().contains(object))) {
            insertToken(object, start);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tokenClickStyle == TokenClickStyle.SelectDeselect && isEnabled()
                && event.getActionMasked() == MotionEvent.ACTION_UP && getLayout() != null) {
            TokenImageSpan span = spanAt(getOffsetForPosition(event.getX(), event.getY()));
            if (span != null) {
                onTokenClicked(span);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void onTokenClicked(TokenImageSpan span) {
        if (customPopupWindow == null) {
            return;
        }
        if (customPopupWindow.isShowing() && customPopupWindow.tokenImageSpan == span) {
            customPopupWindow.dismiss();
        } else {
            customPopupWindow.update(span);
            if (!customPopupWindow.isShowing() && getWindowToken() != null) {
                customPopupWindow.showAsDropDown(this);
            }
        }
    }

    private TokenImageSpan spanAt(int offset) {
        Editable text = getText();
        if (offset < 0 || text == null) {
            return null;
        }
        TokenImageSpan[] found = text.getSpans(offset, offset, TokenImageSpan.class);
        return found.length > 0 ? found[0] : null;
    }

    /**
     * Just after the last token's separator, or the start of the text.
     */
    private int tokenInsertOffset() {
        Editable text = getText();
        int offset = 0;
        for (TokenImageSpan span : spans) {
            int end = text.getSpanEnd(span);
            if (end > offset) {
                offset = end;
            }
        }
        while (offset < text.length() && text.charAt(offset) == ' ') {
            offset++;
        }
        return offset;
    }

    private void insertToken(Object object, int offset) {
        Editable text = getText();
        TokenImageSpan span = new TokenImageSpan(getViewForObject(object), object, maxTokenWidth());
        editing = true;
        text.insert(offset, TOKEN_TEXT);
        text.setSpan(span, offset, offset + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editing = false;
        spans.add(span);
        if (isFocused()) {
            setSelection(text.length());
        }
        if (listener != null) {
            listener.onTokenAdded(object);
        }
    }

    /**
     * Removes the span, what is left of its text and the separator after it.
     */
    private void removeToken(TokenImageSpan span) {
        Editable text = getText();
        spans.remove(span);
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);
        text.removeSpan(span);
        if (start >= 0) {
            if (end < text.length() && text.charAt(end) == ' ') {
                end++;
            }
            editing = true;
            text.delete(start, end);
            editing = false;
        }
        if (customPopupWindow != null && customPopupWindow.tokenImageSpan == span) {
            hidePopupLayout();
        }
        if (listener != null) {
            listener.onTokenRemoved(span.getToken());
        }
    }

    private int maxTokenWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Watches the user's edits: deleting into a token (its comma or the space after it) removes
     * the whole token.
     */
    private class TokenTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (editing || count <= 0 || !(s instanceof Spanned)) {
                return;
            }
            Spanned spanned = (Spanned) s;
            int deletedEnd = start + count;
            for (TokenImageSpan span : spans) {
                int spanStart = spanned.getSpanStart(span);
                int tokenEnd = spanned.getSpanEnd(span) + 1;
                if (spanStart >= 0 && start < tokenEnd && deletedEnd > spanStart
                        && deletionStyle == TokenDeleteStyle.Clear && !pendingRemoval.contains(span)) {
                    pendingRemoval.add(span);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editing) {
                return;
            }
            List<TokenImageSpan> removed = new ArrayList<TokenImageSpan>(pendingRemoval);
            pendingRemoval.clear();
            for (TokenImageSpan span : spans) {
                int spanStart = s.getSpanStart(span);
                if ((spanStart < 0 || spanStart == s.getSpanEnd(span)) && !removed.contains(span)) {
                    removed.add(span);
                }
            }
            for (TokenImageSpan span : removed) {
                if (spans.contains(span)) {
                    removeToken(span);
                }
            }
        }
    }

    /**
     * Draws the token's view in place of the comma it covers.
     */
    public static class TokenImageSpan extends ReplacementSpan {
        private final View view;
        private final Object token;
        private final int maxWidth;

        public TokenImageSpan(View view, Object token, int maxWidth) {
            this.view = view;
            this.token = token;
            this.maxWidth = maxWidth;
        }

        public Object getToken() {
            return token;
        }

        private void prepareView() {
            view.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            prepareView();
            if (fm != null) {
                // Grow the line so the whole view fits, split evenly above and below the text.
                int need = view.getMeasuredHeight() - (fm.descent - fm.ascent);
                if (need > 0) {
                    int above = need / 2;
                    fm.ascent -= above;
                    fm.top -= above;
                    fm.descent += need - above;
                    fm.bottom += need - above;
                }
            }
            return view.getMeasuredWidth();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            prepareView();
            canvas.save();
            canvas.translate(x, bottom - view.getMeasuredHeight());
            view.draw(canvas);
            canvas.restore();
        }
    }
}
