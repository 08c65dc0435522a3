package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.MultiAutoCompleteTextView;

import com.rockerhieu.emojicon.EmojiconHandler;

/**
 * Message input that shows emoji as the emojicon library draws them and completes mentions: while
 * the word at the cursor starts with '@', that word (with the '@') is handed to the mention
 * listener, which sets the adapter's filter, and the adapter's matches drop down. Picking one
 * replaces the word with "@name ".
 */
public class EmojiconAutoMentionedTextView extends AppCompatMultiAutoCompleteTextView {

    public interface OnAutoMentionedListener {
        void onAutoMention(CharSequence keyword);
    }

    public interface OnDelKeyEventListener {
        void onDelKey();
    }

    private OnAutoMentionedListener autoMentionedListener;
    private OnDelKeyEventListener delKeyEventListener;

    public EmojiconAutoMentionedTextView(Context context) {
        super(context);
        init();
    }

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTokenizer(new MentionTokenizer());
        setThreshold(1);
    }

    public void setOnAutoMentionedListener(OnAutoMentionedListener listener) {
        this.autoMentionedListener = listener;
    }

    public void setDelKeyEventListener(OnDelKeyEventListener listener) {
        this.delKeyEventListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        int size = (int) getTextSize();
        EmojiconHandler.addEmojis(getContext(), getText(), size, size, false);
    }

    @Override
    protected void performFiltering(CharSequence text, int start, int end, int keyCode) {
        // The adapter matches on its own prefix, so it must be set before the filter runs.
        if (autoMentionedListener != null) {
            autoMentionedListener.onAutoMention(text.subSequence(start, end));
        }
        super.performFiltering(text, start, end, keyCode);
    }

    /**
     * An entry that has no text to insert (a disabled contact) leaves the input as it is.
     */
    @Override
    protected void replaceText(CharSequence text) {
        if (text != null) {
            super.replaceText(text);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            notifyDelKey();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void notifyDelKey() {
        if (delKeyEventListener != null) {
            delKeyEventListener.onDelKey();
        }
    }

    /**
     * Soft keyboards delete through the input connection rather than with key events.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection == null) {
            return null;
        }
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                if (beforeLength == 1 && afterLength == 0) {
                    notifyDelKey();
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    /**
     * A token is the run of non-blank characters after an '@', the '@' included.
     */
    private static class MentionTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > 0 && text.charAt(i - 1) != '@' && !Character.isWhitespace(text.charAt(i - 1))) {
                i--;
            }
            return i > 0 && text.charAt(i - 1) == '@' ? i - 1 : cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            while (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            return "@" + text + " ";
        }
    }
}
