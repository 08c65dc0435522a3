/*
 * Edits a bubble tag, either text or voice, and returns the result to the hosting activity. The
 * arguments supply the starting tag as a parcelable under "BubbleTagData". Its type index, side
 * and text or voice path seed the editor. A child ViewPager shows five pages, one per bubble type,
 * and each page draws the icon for the current side. The left and right buttons flip the side of
 * every page and make the adapter rebuild them. Confirming reads the type from the page on screen,
 * copies the style fields, picks the icon from the tables, returns the data with RESULT_OK and
 * finishes the activity.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BubbleTagEditFragment extends AbstractBubbleEditFragment implements View.OnClickListener {
    private static final String TAG = BubbleTagEditFragment.class.getSimpleName();

    /* voice */
    public final static int[][] voiceTagIcons = {
            {R.drawable.voice_tag_voice, R.drawable.good_tag_voice,
                    R.drawable.warning_tag_voice, R.drawable.question_tag_voice,
                    R.drawable.like_tag_voice},
            {R.drawable.voice_tag_voice_right, R.drawable.good_tag_voice_right,
                    R.drawable.warning_tag_voice_right,
                    R.drawable.question_tag_voice_right, R.drawable.like_tag_voice_right}
    };

    /* text */
    public final static int[][] textTagIcons = {
            {R.drawable.text_tag_text, R.drawable.good_tag_text,
                    R.drawable.warning_tag_text, R.drawable.question_tag_text,
                    R.drawable.like_tag_text},
            {R.drawable.text_tag_text_right, R.drawable.good_tag_text_right,
                    R.drawable.warning_tag_text_right,
                    R.drawable.question_tag_text_right, R.drawable.like_tag_text_right}
    };

    /**
     * Holds the bubble type pager. It is hidden while the keyboard is up so the style panel can
     * take its place, and left alone when the layout lacks it.
     */
    private FrameLayout bubbleTypesLayout;

    // use this listen keyboard
    private ResizeLinearLayout rootLayout;

    private View rootView;

    private ViewPager pager;

    private ImageButton leftButton;

    private ImageButton rightButton;

    private TagTypePagerAdapter pagerAdapter;

    /**
     * Starting text of a text tag, taken from the arguments. It is null for voice tags and when no
     * arguments were given, and then the editor keeps the text from its layout.
     */
    private String tagText;

    /**
     * Chooses voice or text mode: the title, which panel is visible, which icon table is used, and
     * whether a recording is required on confirm.
     */
    private boolean isVoiceTag = false;

    /**
     * Pager page to open on, from 0 to 4, taken from the tag's resIndex.
     */
    private int bubbleType = 0;

    /**
     * Copied to the result's isFlip, and true selects icon row 1. It always holds the inverse of
     * the isLeft in the pager items: selectRightSide sets this field to true and every item to
     * false.
     */
    private boolean isLeft = false;

    @Override
    protected int getTitleResId() {
        return !this.isVoiceTag ? R.string.Text_Tag : R.string.Voice_Tag;
    }

    @Override
    protected void onKeyboardShown() {
        // Swaps the bubble type strip for the text style panel while typing; onKeyboardHidden
        // reverses the swap.
        styleSelectView.setVisibility(View.VISIBLE);
        if (bubbleTypesLayout != null) {
            bubbleTypesLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onKeyboardHidden() {
        styleSelectView.setVisibility(View.GONE);
        if (bubbleTypesLayout != null) {
            bubbleTypesLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Without arguments the fields keep their defaults, which give a text tag of type 0 on the
        // unflipped side with no text.
        if (getArguments() != null) {
            this.tagData = (BubbleTagData) getArguments().getParcelable("BubbleTagData");
            this.isVoiceTag = tagData.isVoice;
            this.bubbleType = tagData.resIndex;
            this.isLeft = tagData.isFlip;
            // Only the field for the tag's kind is loaded: recordPath for a voice tag, the text
            // otherwise.
            if (isVoiceTag) {
                this.recordPath = tagData.voicePath;
            } else {
                tagText = tagData.textString;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tag_edit, container, false);

        rootLayout = (ResizeLinearLayout) rootView.findViewById(R.id.rll_root);
        // Optional views are null-checked. styleSelectView is not, so the layout must contain
        // textPanel.
        if (rootLayout != null) {
            rootLayout.setOnResizeListener(this);
        }

        bubbleTypesLayout = (FrameLayout) rootView.findViewById(R.id.fl_bubble_types);

        recorderPanel = (AudioRecorderPanel) rootView.findViewById(R.id.audio_rec_panel);
        if (recorderPanel != null) {
            recorderPanel.setOnEventListener(this);
            // The recorder panel shows only for voice tags, and voice tags hide the text editor
            // below.
            recorderPanel.setVisibility(isVoiceTag ? View.VISIBLE : View.GONE);
        }
        pager = (ViewPager) rootView.findViewById(R.id.pager);

        textEditor = (OutlinedEditText) rootView.findViewById(R.id.edt_tag_text);
        if (textEditor != null) {
            if (isVoiceTag) {
                textEditor.setVisibility(View.GONE);
            }
        }

        styleSelectView = (TextStyleSelectView) rootView.findViewById(R.id.textPanel);
        styleSelectView.setListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftButton = (ImageButton) (view.findViewById(R.id.btn_left));
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
            // This selection is overwritten by the selectLeftSide or selectRightSide call further
            // down.
            leftButton.setSelected(true);
        }
        rightButton = (ImageButton) (view.findViewById(R.id.btn_right));
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }

        // One item per bubble type, where item i has index i. getItemPosition relies on this when
        // it looks up an item by a fragment's type index.
        List<TagTypeItem> items = new ArrayList<TagTypeItem>();
        items.add(new TagTypeItem(0, false));
        items.add(new TagTypeItem(1, false));
        items.add(new TagTypeItem(2, false));
        items.add(new TagTypeItem(3, false));
        items.add(new TagTypeItem(4, false));
        pagerAdapter = new TagTypePagerAdapter(getChildFragmentManager());
        pagerAdapter.setItems(items);
        pager.setAdapter(pagerAdapter);

        // Runs after the adapter is set, so the page exists. bubbleType must be between 0 and 4.
        pager.setCurrentItem(bubbleType);

        // A flipped tag selects the right button. selectRightSide sets isLeft back to true and
        // selectLeftSide sets it to false, so the side read from the arguments is kept.
        if (isLeft) {
            selectRightSide();
        } else {
            selectLeftSide();
        }

        if (isVoiceTag) {
            loadAudioDuration();
        } else {
            // text tag edit
            if (tagText != null) {
                textEditor.setText(tagText);
            }
        }

        initStyle();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focuses the editor at once and asks for the soft keyboard 500 ms later. By then the
        // fragment may be detached, so a null activity ends the task without doing anything.
        if (textEditor != null) {
            textEditor.requestFocus();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    InputMethodManager keyboard = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(textEditor, 0);
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the two text ids cancel or confirm, and btn_left and btn_right
        // pick the bubble side.
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            cancelEdit();
        } else if (id == R.id.btn_right_text) {
            confirmEdit();
        } else if (id == R.id.btn_left) {
            selectLeftSide();
        } else if (id == R.id.btn_right) {
            selectRightSide();
        }
    }

    private void cancelEdit() {
        // Finishes the activity without setting a result, then stops playback.
        updateTextSize();
        stopPlayer();
    }

    private void confirmEdit() {
        // A voice tag is not saved until something has been recorded; the editor just stays open.
        if (isVoiceTag && recordPath == null) {
            Log.w(TAG, "onTextEditDone, don't have voice");
            return;
        }

        stopPlayer();

        BubbleTagData data = new BubbleTagData(false);
        // The type comes from the page on screen, which setPrimaryItem records, and not from
        // bubbleType, so swiping the pager changes the saved type.
        TagTypeFragment item = (TagTypeFragment) pagerAdapter.getCurrentFragment();
        int typeIndex = item.getBubbleTypeIndex();
        data.isFlip = isLeft;
        data.isVoice = isVoiceTag;
        data.resIndex = typeIndex;
        // The style fields are taken from tagData as it stands at confirm time.
        data.isFontBold = tagData.isFontBold;
        data.isFontItalic = tagData.isFontItalic;
        data.outlineColor = tagData.outlineColor;
        data.outlineWidth = tagData.outlineWidth;
        data.fontName = tagData.fontName;
        data.textAlign = tagData.textAlign;
        data.fontColor = tagData.fontColor;
        data.fontSize = tagData.fontSize;

        if (!isVoiceTag) {
            data.textString = textEditor.getText().toString();
            // The row is 1 when isLeft is true and 0 otherwise, and the column is the type index.
            // Example: after selectRightSide, type 2 gives textTagIcons[1][2].
            data.resId = textTagIcons[isLeft ? 1 : 0][typeIndex];
        } else {
            data.resId = voiceTagIcons[isLeft ? 1 : 0][typeIndex];
            data.voicePath = recordPath;
        }

        Intent i = new Intent();
        // The result uses the same key as the arguments.
        i.putExtra("BubbleTagData", data);
        getActivity().setResult(Activity.RESULT_OK, i);

        // The result is set before the activity finishes so that the caller receives it.
        updateTextSize();
    }

    /**
     * Finishes the hosting activity. Both cancelEdit and confirmEdit close the screen through this
     * method.
     */
    protected void updateTextSize() {
        getActivity().finish();
    }

    private void selectLeftSide() {
        // Leaves leftButton unselected and rightButton selected, sets isLeft to false, and makes
        // the pages use icon row 0.
        leftButton.setSelected(false);
        rightButton.setSelected(true);
        setBubbleSide(true);
    }

    private void selectRightSide() {
        // Mirror of selectLeftSide: leftButton is selected, isLeft becomes true, and the pages use
        // icon row 1.
        leftButton.setSelected(true);
        rightButton.setSelected(false);
        setBubbleSide(false);
    }

    private void setBubbleSide(boolean isLeft) {
        // Does nothing until the adapter has items. It stores the inverse of its argument in the
        // field and writes the argument into every item. notifyDataSetChanged then lets
        // getItemPosition drop each stale page, and the pager rebuilds it through getItem.
        if (pagerAdapter.getItems() != null) {
            this.isLeft = !isLeft;
            for (TagTypeItem item : pagerAdapter.getItems()) {
                item.isLeft = isLeft;
            }
            pagerAdapter.refreshItems();
        }
    }

    /**
     * Settings for one pager page: its bubble type index and the side flag given to its fragment.
     */
    private class TagTypeItem {
        public int index;
        public boolean isLeft;

        public TagTypeItem(int index, boolean isLeft) {
            this.index = index;
            this.isLeft = isLeft;
        }
    }

    /**
     * Creates a TagTypeFragment for each item and remembers the page on screen. Pages that
     * getItemPosition reports as gone are destroyed and rebuilt, and this is how a side change
     * redraws the icons.
     */
    public class TagTypePagerAdapter extends FragmentStatePagerAdapter {

        List<TagTypeItem> items = null;

        public TagTypePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setItems(List<TagTypeItem> items) {
            this.items = items;
        }

        public void refreshItems() {
            this.notifyDataSetChanged();
        }

        public List<TagTypeItem> getItems() {
            return this.items;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are built from the item's current side, so a page made after setBubbleSide
            // shows the new side.
            TagTypeItem item = items.get(position);
            return newInstance(item.index, item.isLeft, isVoiceTag);
        }

        @Override
        public int getItemPosition(Object object) {
            // -2: POSITION_NONE, -1: POSITION_UNCHANGED
            int pos = -2;
            if (items != null) {
                TagTypeFragment f = (TagTypeFragment) object;
                // Keeps a page (-1) only while its side matches its item's side; otherwise -2
                // makes the pager replace it.
                TagTypeItem curItem = items.get(f.getBubbleTypeIndex());
                if (f.isLeft() == curItem.isLeft) {
                    pos = -1;
                }
            }
            return pos;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this for the page it shows, and confirmEdit reads the value back. It
            // is null before the first call.
            currentFragment = (Fragment) object;
        }

        private Fragment currentFragment;

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        /**
         * Puts the page settings into the fragment arguments under the keys that loadArguments
         * reads, so a fragment rebuilt by the system gets them back.
         */
        public TagTypeFragment newInstance(int index, boolean isLeft, boolean isVoiceTag) {
            Log.d(TAG, "newInstance mIndex=" + index + " mIsLeft=" + isLeft);
            TagTypeFragment f = new TagTypeFragment();

            Bundle args = new Bundle();
            args.putBoolean("BUBBLE_TYPE_IS_LEFT", isLeft);
            args.putInt("BUBBLE_TYPE_INDEX", index);
            args.putBoolean("FRAGMENT_TYPE", isVoiceTag);

            f.setArguments(args);

            return f;
        }
    }

    /**
     * A page that shows a single bubble icon in a bare ImageView, chosen from its arguments.
     */
    public static class TagTypeFragment extends Fragment {
        private boolean isLeft;
        private int bubbleTypeIndex;
        // false is text tag, true is voice tag
        private boolean isVoiceTag;
        private ImageView imageView = null;

        public boolean isLeft() {
            return isLeft;
        }

        public int getBubbleTypeIndex() {
            return bubbleTypeIndex;
        }

        private void loadArguments() {
            Bundle args = getArguments();
            if (args != null) {
                this.bubbleTypeIndex = args.getInt("BUBBLE_TYPE_INDEX");
                this.isLeft = args.getBoolean("BUBBLE_TYPE_IS_LEFT");
                this.isVoiceTag = args.getBoolean("FRAGMENT_TYPE");
            }
        }

        private void showBubbleIcon(int bubbleTypeIndex, boolean isLeft) {
            // The mapping is row 0 when isLeft is true, the reverse of confirmEdit. The two agree
            // because the item flag is the inverse of the editor's field. Example: selectLeftSide
            // sets the items to true, so the page shows row 0, and confirmEdit, with isLeft false,
            // also uses row 0.
            int index = isLeft ? 0 : 1;

            // Starts from the voice table and switches to the text table for text tags.
            int resId = voiceTagIcons[index][bubbleTypeIndex];
            if (!this.isVoiceTag) {
                resId = textTagIcons[index][bubbleTypeIndex];
            }

            imageView.setImageResource(resId);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            imageView = new ImageView(getActivity());
            return imageView;
        }

        @Override
        public void onViewCreated(View rootView, Bundle savedInstanceState) {
            super.onViewCreated(rootView, savedInstanceState);
            // The arguments are read here, once the ImageView exists to receive the icon.
            if (this.imageView != null) {
                loadArguments();
                showBubbleIcon(this.bubbleTypeIndex, this.isLeft);
            }
        }
    }
}
