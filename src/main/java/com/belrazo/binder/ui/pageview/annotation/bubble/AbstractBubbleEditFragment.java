/*
 * Shared base for the bubble and tag editor screens. It records, replays and deletes a voice clip,
 * applies text-style choices to both the shared BubbleTagData and the text editor, and turns
 * layout height changes into keyboard shown/hidden callbacks. Subclasses must set tagData,
 * textEditor, styleSelectView and recorderPanel before the style and recording callbacks fire, and
 * must supply the title and the keyboard hooks. recordPath is the one piece of voice state:
 * recording sets it, playback and the duration lookup read it, and deletion clears it.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.chat.VoiceRecorder;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class AbstractBubbleEditFragment extends BaseFragment2 implements MediaPlayer.OnCompletionListener, ActionBarProvider, AudioRecorderPanel.RecordListener, ResizeLinearLayout.OnResizeListener, TextStyleSelectView.TextStyleListener
{
    private static final String TAG = AbstractBubbleEditFragment.class.getSimpleName();

    /**
     * Player for the current playback; onPlay replaces it and onCompletion sets it back to null.
     */
    private MediaPlayer mPlayer;
    protected AudioRecorderPanel recorderPanel;
    protected BubbleTagData tagData;
    /**
     * Carries keyboard changes from onResize as messages to the looper of the thread that created
     * the fragment.
     */
    private ResizeMessageHandler resizeMessageHandler = new ResizeMessageHandler();

    protected TextStyleSelectView styleSelectView;
    protected OutlinedEditText textEditor;
    /**
     * Absolute path of the recorded clip, or null when there is none; subclasses may preset it
     * from saved data.
     */
    protected String recordPath;

    /**
     * Reads the clip's duration metadata and shows it on the recorder panel in whole seconds; a
     * null path, missing metadata or any failure leaves the panel unchanged.
     */
    public void loadAudioDuration()
    {
        if (recordPath == null) {
            return;
        }

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(recordPath);
            mmr.setDataSource(fileInputStream.getFD());
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                long oDuration = Long.parseLong(duration);

                // Metadata gives milliseconds and integer division truncates, so 2500 ms shows as
                // 2 s and a clip under one second shows 0.
                oDuration = oDuration / 1000;

                recorderPanel.showDuration(AudioRecorderPanel.RecordState.REC_DONE, (int)oDuration);
            }
        } catch (Throwable e) {
            Log.e(TAG, "initAudioStatus", e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops any recording in progress as well as any playback.
     */
    protected void stopPlayer()
    {
        VoiceRecorder.getInstance().stop(false);
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
        }
    }

    /**
     * Prepares a new file in the user temp folder, keeps its path in recordPath, and returns
     * whether recording started; returns false if no file path could be made.
     */
    @Override
    public boolean checkMicrophone(View v)
    {
        VoiceRecorder.getInstance().setOutputDir(BinderAppDelegate.getUserTmpFolder());
        VoiceRecorder.getInstance().prepareFile();
        recordPath = VoiceRecorder.getInstance().getFilePath();
        if (recordPath == null) {
            Log.e(TAG, "onStartRecord getRecordAbsPath is null");
            return false;
        }
        return VoiceRecorder.getInstance().start();
    }

    @Override
    public void onStop(View v)
    {
        VoiceRecorder.getInstance().stop(false);
    }

    /**
     * Plays the clip at recordPath from the start; errors are only printed, and nothing plays.
     */
    @Override
    public void onPlay(View v)
    {
        if (recordPath != null) {
            FileInputStream fileInputStream = null;
            try {
                // A new player is created on each play, after the previous one is released.
                // onCompletion releases it only if it is still the current one.
                if (mPlayer != null) {
                    mPlayer.release();
                }
                mPlayer = new MediaPlayer();
                fileInputStream = new FileInputStream(recordPath);
                mPlayer.setDataSource(fileInputStream.getFD());
                // Registering this fragment lets onCompletion free the player when the clip ends.
                mPlayer.setOnCompletionListener(this);
                mPlayer.prepare();
                mPlayer.start();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {

                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Removes the clip file and clears recordPath, so a later save treats the bubble as having no
     * audio.
     */
    @Override
    public void onDelete(View v)
    {
        if (recordPath != null) {
            File recordFile = new File(recordPath);
            if (recordFile.exists()) {
                recordFile.delete();
            }
            recordPath = null;
        }
    }

    /**
     * Starts recording at once if the microphone permission is held; otherwise it asks for the
     * permission, and onRequestPermissionsResult starts recording once it is granted.
     */
    @Override
    public void onRecordStart(View v)
    {
        if (UiUtils.lacksPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Request <RECORD_AUDIO> permission");
            // Request code 104 must match the case handled in onRequestPermissionsResult.
            this.requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO },
                    104);
        } else {
            recorderPanel.startRecording(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        switch (requestCode) {
            case 104:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recorderPanel.startRecording(null);
                } else {
                    Log.w(TAG, "Permission RECORD_AUDIO was not granted.");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Frees the finished player and tells the recorder panel that playback is done.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        if (mPlayer != null && mp == mPlayer) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            recorderPanel.setPlayDone(null);
        }
    }

    /**
     * Routes messages with what 1 to the keyboard hooks: arg1 1 calls onKeyboardShown and any
     * other value calls onKeyboardHidden; other what values are ignored.
     */
    class ResizeMessageHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 1) {
                        onKeyboardShown();
                    } else {
                        onKeyboardHidden();
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    }

    /**
     * Subclasses switch their panels here; these hooks are reached through the handler, not
     * directly from onResize.
     */
    abstract protected void onKeyboardShown();
    abstract protected void onKeyboardHidden();

    /**
     * A shrinking height is read as the keyboard opening: for example, oldh 1800 to h 1000 sets
     * arg1 to 1 and leads to onKeyboardShown, while growth or no change leads to onKeyboardHidden.
     */
    @Override
    public void onResize(int w, int h, int oldw, int oldh)
    {
        boolean hide = oldh > h;
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = hide ? 1 : 0;
        resizeMessageHandler.sendMessage(msg);
    }

    /**
     * The style callbacks store each choice in tagData before updating the editor, so tagData
     * holds the values that a save copies.
     */
    @Override
    public void onFontChanged(String font)
    {
        tagData.fontName = font;

        // The typeface is rebuilt from name, bold and italic together, so changing one keeps the
        // other two.
        textEditor.setTypeface(tagData.createTypeface());
    }

    @Override
    public void onBoldChanged(boolean isBold)
    {
        tagData.isFontBold = isBold;
        textEditor.setTypeface(tagData.createTypeface());
    }

    @Override
    public void onItalicChanged(boolean isItalic) {
        tagData.isFontItalic = isItalic;
        textEditor.setTypeface(tagData.createTypeface());
    }

    @Override
    public void onFontColorChanged(int color)
    {
        tagData.fontColor = color;
        textEditor.setFontColor(color);
    }

    @Override
    public void onOutlineColorChanged(int color)
    {
        tagData.outlineColor = color;
        textEditor.setOutlineColor(color);
    }

    @Override
    public void onAlignChanged(String align)
    {
        tagData.textAlign = align;
        applyGravity(align);
    }

    /**
     * Closes the soft keyboard using the editor's window token.
     */
    @Override
    public void onDone()
    {
        Context context = textEditor.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
    }

    /**
     * Steps the size by one unit; with scaledDensity 3, fontSize 30 becomes 29 and is applied as
     * about 9.67 sp.
     */
    @Override
    public void onFontSmaller()
    {
        tagData.fontSize -= 1;
        updateTextSize();
    }

    @Override
    public void onFontBigger()
    {
        tagData.fontSize += 1;
        updateTextSize();
    }

    /**
     * Matches center, start or end, ignoring case; start and end also center the text vertically.
     * Any other value, including null, keeps the current gravity.
     */
    private void applyGravity(String align) {
        if ("center".equalsIgnoreCase(align)) {
            textEditor.setGravity(Gravity.CENTER);
        } else if ("start".equalsIgnoreCase(align)) {
            textEditor.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        } else if ("end".equalsIgnoreCase(align)) {
            textEditor.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * setTextSize takes sp, so dividing by scaledDensity makes the text render at fontSize pixels:
     * 30 at density 3 is set as 10 sp.
     */
    private void updateTextSize() {
        float scaledDensity =  getContext().getResources().getDisplayMetrics().scaledDensity;
        textEditor.setTextSize(tagData.fontSize / scaledDensity);
    }

    abstract protected int getTitleResId();

    /**
     * Pushes tagData into both the editor and the style panel, so tagData, textEditor and
     * styleSelectView must already be set. Null colors are skipped for the editor, which then
     * keeps its own.
     */
    protected void initStyle()
    {
        updateTextSize();
        if (tagData.fontColor != null) {
            textEditor.setFontColor(tagData.fontColor);
        }
        if (tagData.outlineColor != null) {
            textEditor.setOutlineColor(tagData.outlineColor);
        }
        textEditor.setTypeface(tagData.createTypeface());
        textEditor.setStrokeWidth(tagData.outlineWidth);
        applyGravity(tagData.textAlign);

        // response ui
        styleSelectView.setBold(tagData.isFontBold);
        styleSelectView.setItalic(tagData.isFontItalic);
        styleSelectView.setAlign(tagData.textAlign);
        // fontColor is passed on even when null, unlike outlineColor below.
        styleSelectView.setFontColor(tagData.fontColor);
        if (tagData.outlineColor != null) {
            styleSelectView.setOutlineColor(tagData.outlineColor);
        }
        styleSelectView.setFontName(tagData.fontName);
    }

    /**
     * Defers to setupActionBar, so subclasses change the bar by overriding that method.
     */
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

    protected void setupActionBar(ActionBarView actionbar)
    {
        actionbar.setTitle(getTitleResId());
        actionbar.setLeftText(R.string.Cancel);
        actionbar.setRightTextBold(R.string.Done);
    }

}
