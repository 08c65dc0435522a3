/*
 * Shows an alert dialog with one text field for a meeting topic and passes the entered text to a
 * TopicListener when Done is pressed. On first creation the topic comes from the "topic" argument;
 * after recreation it comes from Icepick state, which onSaveInstanceState fills with the field's
 * current text. Both buttons hide the soft keyboard, and Cancel reports nothing.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.EditText;

import icepick.Icepick;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.UiUtils2;

/**
 * A DialogFragment to edit meet topic.
 */
public class EditMeetTopicDialog extends DialogFragment {

    private EditText topicEditText;
    String topic;
    /**
     * This field is not saved with the state, so after recreation it must be set again or Done
     * reports nothing.
     */
    private TopicListener topicListener;

    /**
     * Set the topic listener
     *
     * @param topicListener the topic listener
     */
    public void setTopicListener(TopicListener topicListener) {
        this.topicListener = topicListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Icepick.restoreInstanceState(this, savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(R.string.Topic);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        topicEditText = (EditText) inflater.inflate(R.layout.edit_meet_topic, null);
        // Arguments are read only on first creation, so a restored and possibly edited topic is
        // not overwritten by the original argument.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                topic = bundle.getString("topic");
            }
        }
        fillTopic();
        builder.setView(topicEditText);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (topicListener != null) {
                    // Reports the field's text exactly as typed, which may be empty.
                    topicListener.onTopicSet(topicEditText.getText().toString());
                }
                UiUtils2.hideSoftKeyboard(getActivity(), topicEditText);
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                UiUtils2.hideSoftKeyboard(getActivity(), topicEditText);
            }
        });

        return builder.create();
    }

    /**
     * Fill the topic to the edittext
     */
    private void fillTopic() {
        // A null or empty topic leaves the inflated field as it is.
        if (topicEditText != null && !TextUtils.isEmpty(topic)) {
            topicEditText.setText(topic);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Copying the text first means the saved value is the user's current edit rather than the
        // starting topic.
        topic = topicEditText.getText().toString();
        Icepick.saveInstanceState(this, savedInstanceState);
    }

    public interface TopicListener {
        void onTopicSet(String topic);
    }

}
