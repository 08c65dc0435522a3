/*
 * Picker screen that offers sixteen choices in three groups (five text tags, five voice tags and
 * six speech bubbles) and hands the chosen one to an editor. A click maps the button to a group
 * and an index, stores them in the BubbleTagData received in the arguments, starts the editor
 * activity with that data, and closes the picker. The picker sets no result of its own; the
 * editor's result is forwarded to whoever opened the picker.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;

public class BubbleTagSelectFragment extends Fragment implements View.OnClickListener,
        ActionBarProvider
{

    private View rootView;
    /**
     * Data passed in under the key BubbleTagData; openEditor updates this same object and passes
     * it on.
     */
    private BubbleTagData tagData;

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        // Arguments must be present and carry BubbleTagData, since there is no null check here.
        tagData = getArguments().getParcelable("BubbleTagData");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_bubble, container, false);

        // Text tag
        rootView.findViewById(R.id.imgb_text_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_good_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_warning_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_question_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_like_tag_text).setOnClickListener(this);

        // Voice tag
        rootView.findViewById(R.id.imgb_voice_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_good_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_warning_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_questions_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_like_tag_voice).setOnClickListener(this);

        // Bubble
        rootView.findViewById(R.id.imgb_bubble1).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble2).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble3).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble4).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble5).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble6).setOnClickListener(this);

        return rootView;
    }

    /**
     * Index mapping per group: text, good, warning, question and like give 0 to 4, and bubbles 1
     * to 6 give 0 to 5. The starting drawable comes from row 0 of each icon table.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // The right text button, labelled Cancel by setupActionBar, closes the picker without
        // opening an editor.
        if (id == R.id.btn_right_text) {
            finishActivity();
        } else if(id == R.id.imgb_text_tag_text || id == R.id.imgb_good_tag_text
                    || id == R.id.imgb_like_tag_text || id == R.id.imgb_warning_tag_text
                    || id == R.id.imgb_question_tag_text) {
            int resIndex = 0;
            if (id == R.id.imgb_good_tag_text) {
                resIndex = 1;
            } else if (id == R.id.imgb_warning_tag_text) {
                resIndex = 2;
            } else if (id == R.id.imgb_question_tag_text) {
                resIndex = 3;
            } else if (id == R.id.imgb_like_tag_text) {
                resIndex = 4;
            }

            // Text tags open the tag editor with isVoice false; for example, the warning button
            // opens it with resIndex 2 and textTagIcons[0][2].
            openEditor(false, false, BubbleTagEditFragment.textTagIcons[0][resIndex], resIndex,
                    BubbleTagEditFragment.class.getName());
        } else if(id == R.id.imgb_voice_tag_voice || id == R.id.imgb_good_tag_voice
                    || id == R.id.imgb_like_tag_voice || id == R.id.imgb_warning_tag_voice
                    || id == R.id.imgb_questions_tag_voice) {
            int resIndex = 0;
            if (id == R.id.imgb_good_tag_voice) {
                resIndex = 1;
            } else if (id == R.id.imgb_warning_tag_voice) {
                resIndex = 2;
            } else if(id == R.id.imgb_questions_tag_voice) {
                resIndex = 3;
            } else if (id == R.id.imgb_like_tag_voice) {
                resIndex = 4;
            }

            // Voice tags open the same editor with isVoice true.
            openEditor(false, true, BubbleTagEditFragment.voiceTagIcons[0][resIndex], resIndex,
                    BubbleTagEditFragment.class.getName());
        } else if(id == R.id.imgb_bubble1 || id == R.id.imgb_bubble2 || id == R.id.imgb_bubble3
                    || id == R.id.imgb_bubble4 || id == R.id.imgb_bubble5 || id == R.id.imgb_bubble6) {
            int resIndex = 0;
            if (id == R.id.imgb_bubble2) {
                resIndex = 1;
            } else if (id == R.id.imgb_bubble3) {
                resIndex = 2;
            } else if (id == R.id.imgb_bubble4) {
                resIndex = 3;
            } else if (id == R.id.imgb_bubble5) {
                resIndex = 4;
            } else if (id == R.id.imgb_bubble6) {
                resIndex = 5;
            }
            // Bubbles use row 0 of BUBBLE_IDS, the drawables without audio; bubble 4 gives
            // resIndex 3 and speech_bubble_4_noaudio.
            openEditor(true, false, SpeechBubbleEditFragment.BUBBLE_IDS[0][resIndex], resIndex,
                    SpeechBubbleEditFragment.class.getName());
        }

        finishActivity();
    }

    protected void finishActivity()
    {
        getActivity().finish();
    }

    /**
     * Writes the voice flag, drawable and index into tagData, starts the editor in a new activity
     * with that data, and finishes the picker.
     */
    protected void openEditor(boolean isBubble, boolean isVoice, int resId, int resIndex, String fragmentName)
    {
        tagData.isVoice = isVoice;
        tagData.resId = resId;
        tagData.resIndex = resIndex;

        Bundle arguments = new Bundle();
        arguments.putParcelable("BubbleTagData", tagData);
        // FLAG_ACTIVITY_FORWARD_RESULT passes the editor's setResult on to the activity that
        // started the picker, which is why the picker can finish right away.
        UiUtils2.startActivityWithFlags(getActivity(), Navigator.getActivityClass(8), fragmentName,
                arguments, fragmentName, false, Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == getTargetRequestCode()) {
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView)
    {
        return new ActionBarCallback() {

            @Override
            public void attachActionBar(ActionBarView actionbar)
            {
                setupActionBar(actionbar);
            }
        };
    }

    /**
     * Cancel sits on the right and the left slot is hidden.
     */
    protected void setupActionBar(ActionBarView actionbar)
    {
        actionbar.setTitle(R.string.Bubbles_and_Tags);
        actionbar.setRightText(R.string.Cancel);
        actionbar.hideLeft();
    }
}
