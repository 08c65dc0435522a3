/*
 * Editor for a speech bubble: the user types text over the chosen bubble drawable, sets its style
 * and may attach a voice clip through the inherited recorder. The arguments supply the starting
 * BubbleTagData. The view shows the style panel while the keyboard is open and the voice panel
 * while it is closed. Saving builds a new BubbleTagData from the editor text, the style values
 * kept in tagData and the recording, and returns it as the activity result; cancelling returns
 * nothing.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;

public class SpeechBubbleEditFragment extends AbstractBubbleEditFragment implements View.OnClickListener
{
    /**
     * Row 0 holds the six bubble drawables without audio and row 1 the same bubbles with audio;
     * the column is the bubble index, 0 to 5.
     */
    public static final int[][] BUBBLE_IDS = {
            {
                    R.drawable.speech_bubble_1_noaudio,
                    R.drawable.speech_bubble_2_noaudio,
                    R.drawable.speech_bubble_3_noaudio,
                    R.drawable.speech_bubble_4_noaudio,
                    R.drawable.speech_bubble_5_noaudio,
                    R.drawable.speech_bubble_6_noaudio},
            {
                    R.drawable.speech_bubble_1,
                    R.drawable.speech_bubble_2,
                    R.drawable.speech_bubble_3,
                    R.drawable.speech_bubble_4,
                    R.drawable.speech_bubble_5,
                    R.drawable.speech_bubble_6}
    };

    private View bubbleEditView;
    private FrameLayout voiceTextLayout;
    private ImageButton leftButton;
    private ImageButton rightButton;

    /**
     * Column into BUBBLE_IDS, copied from tagData.resIndex.
     */
    private int bubbleIndex = 0;
    private String initialText = "";


    @Override
    protected int getTitleResId() {
        return R.string.Speech_Bubble;
    }

    /**
     * When the keyboard is open, the style panel replaces the voice and text panel.
     */
    @Override
    protected void onKeyboardShown()
    {
        styleSelectView.setVisibility(View.VISIBLE);
        if (voiceTextLayout != null) {
            voiceTextLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onKeyboardHidden()
    {
        styleSelectView.setVisibility(View.GONE);
        if (voiceTextLayout != null) {
            voiceTextLayout.setVisibility(View.VISIBLE);
        }
    }


    private ResizeLinearLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        // recordPath starts at the stored clip, so an existing recording stays attached unless it
        // is deleted.
        if (getArguments() != null) {
            tagData = getArguments().getParcelable("BubbleTagData");
            bubbleIndex = tagData.resIndex;
            initialText = tagData.textString;
            recordPath = tagData.voicePath;

        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        bubbleEditView = inflater.inflate(R.layout.fragment_bubble_edit, container, false);

        rootLayout = (ResizeLinearLayout) bubbleEditView.findViewById(R.id.rll_root);
        if (rootLayout != null) {
            rootLayout.setOnResizeListener(this);
        }

        voiceTextLayout = (FrameLayout) bubbleEditView.findViewById(R.id.fl_voice_text);
        textEditor = (OutlinedEditText) bubbleEditView.findViewById(R.id.edt_bubble_text);
        recorderPanel = (AudioRecorderPanel) bubbleEditView.findViewById(R.id.audio_rec_panel);
        if (recorderPanel != null) {
            recorderPanel.setOnEventListener(this);
            recorderPanel.setVisibility(View.VISIBLE);
        }
        textEditor.setText(tagData.textString);

        // Shows the length of a clip carried over from the stored data.
        if (recordPath != null) {
            loadAudioDuration();
        }

        // styleSelectView must be found before initStyle runs, because initStyle writes the
        // current style into it.
        styleSelectView = (TextStyleSelectView) bubbleEditView.findViewById(R.id.textPanel);
        styleSelectView.setListener(this);

        initStyle();

        return bubbleEditView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        leftButton = (ImageButton) view.findViewById(R.id.btn_left);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
            leftButton.setSelected(true);
        }
        rightButton = (ImageButton) view.findViewById(R.id.btn_right);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }

        if (recordPath != null) {
            loadAudioDuration();
        }
        if (!TextUtils.isEmpty(tagData.textString)) {
            textEditor.setText(tagData.textString);
        }

        // The editor background is the no-audio drawable for tagData.resIndex, whether or not a
        // clip exists.
        textEditor.setBackgroundResource(BUBBLE_IDS[0][tagData.resIndex]);
    }

    /**
     * Focuses the editor and opens the keyboard after 500 ms; the activity check skips this if the
     * fragment was detached in the meantime.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (textEditor != null) {
            // focus
            textEditor.requestFocus();
            // show softkeyboard
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (SpeechBubbleEditFragment.this.getActivity() != null) {
                        InputMethodManager keyboard = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(textEditor, 0);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            cancelEdit();
        } else if (id == R.id.btn_right_text) {
            saveEdit();
        }
    }

    /**
     * Finishes without setting a result, so the caller gets RESULT_CANCELED and no data.
     */
    private void cancelEdit() {
        stopPlayer();
        finishActivity();
    }

    /**
     * Stops any recording or playback before the clip path is put into the result.
     */
    private void saveEdit() {
        stopPlayer();

        BubbleTagData selectedData = new BubbleTagData(true);
        selectedData.voicePath = recordPath;
        // The voice flag follows recordPath, so a deleted clip yields a bubble without audio.
        selectedData.isVoice = recordPath != null;

        selectedData.textString = textEditor.getText().toString();
        // For example, bubbleIndex 2 with a clip picks speech_bubble_3, and without one it picks
        // speech_bubble_3_noaudio.
        selectedData.resId = BUBBLE_IDS[selectedData.isVoice ? 1 : 0][bubbleIndex];
        // Style fields come from tagData, which the inherited style callbacks update as the user
        // edits.
        selectedData.isFontBold = tagData.isFontBold;
        selectedData.isFontItalic = tagData.isFontItalic;
        selectedData.fontSize = tagData.fontSize;
        selectedData.fontColor = tagData.fontColor;
        selectedData.outlineColor = tagData.outlineColor;
        selectedData.fontName = tagData.fontName;
        selectedData.textAlign = tagData.textAlign;
        selectedData.resIndex = tagData.resIndex;

        selectedData.markChanges(tagData);

        Intent intent = new Intent();
        // Returned under the same key that the picker and this editor read from their arguments.
        intent.putExtra("BubbleTagData", selectedData);
        getActivity().setResult(Activity.RESULT_OK, intent);

        finishActivity();
    }

    protected void finishActivity() {
        getActivity().finish();
    }

}
