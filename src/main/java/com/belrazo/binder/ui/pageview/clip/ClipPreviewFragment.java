/*
 * Previews a recorded clip from the file path and details passed in the arguments, and lets the
 * user play, discard, save or share it. onCreate reads the arguments into a MediaMetadata and,
 * only when an EntityVO entity is present, creates a presenter bound to that binder. onViewCreated
 * then probes the video with MediaMetadataRetriever to fill in length, size, a background image
 * and a thumbnail written beside the clip. It shows the thumbnail with the duration and file size,
 * then attaches the presenter. Discarding the clip, or leaving by back, deletes the clip file;
 * subclasses decide what save and share do.
 */
package com.belrazo.binder.ui.pageview.clip;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.ImageSource;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.media.MediaProcessTask;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.MediaMetadata;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.parceler.Parcels;

public abstract class ClipPreviewFragment extends BaseFragment2 implements
        View.OnClickListener, BaseActivity.BackPressHandler, ActionBarProvider, ClipPreviewView {
    private static final String TAG = ClipPreviewFragment.class.getSimpleName();

    /**
     * Filled from the arguments in onCreate and completed by populateClipInfo; subclasses pass it
     * to the presenter.
     */
    protected MediaMetadata clipInfo;
    private TextView infoText;
    /**
     * Stays null when the arguments carry no EntityVO; attach, detach and any presenter calls are
     * then skipped.
     */
    protected ClipPreviewPresenter presenter;
    private Button saveButton;
    private Button shareButton;
    private Button discardButton;
    private ImageView thumbnailView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initClipFromArguments();
    }

    @Override
    public boolean handleBackPress() {
        // Leaving by back throws the recording away, just as the discard button does.
        deleteClipFile();
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_clip_preview, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        thumbnailView = (ImageView) view.findViewById(R.id.iv_thumbnail);
        infoText = (TextView) view.findViewById(R.id.tv_info);
        view.findViewById(R.id.image_play).setOnClickListener(this);
        saveButton = (Button) view.findViewById(R.id.clip_save_button);
        saveButton.setOnClickListener(this);
        shareButton = (Button) view.findViewById(R.id.clip_share_button);
        shareButton.setOnClickListener(this);
        discardButton = (Button) view.findViewById(R.id.clip_discard_button);
        discardButton.setOnClickListener(this);
        if (!FeatureFlags.getInstance().isShareVisible()) {
            shareButton.setVisibility(View.GONE);
        }

        // Runs the metadata probe and image writes synchronously, before the presenter is
        // attached, so clipInfo is complete by the time save or share can be tapped.
        updateView();

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                setupActionBar(actionbar);
            }
        };
    }

    protected void setupActionBar(ActionBarView actionbar) {
        actionbar.hideLeft();
        actionbar.setTitle(R.string.Preview);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_play) {
            // An empty path, such as the "" default when the arguments lack "path", makes the play
            // button do nothing.
            if (!TextUtils.isEmpty(clipInfo.getPath())) {
                UiUtils2.openFile(
                        BinderAppDelegate.getAppContext(),
                        ImageSource.FILE.wrap(clipInfo.getPath()));
            }
        } else if (id == R.id.clip_discard_button) {
            deleteClipFile();
            closePreview();
        }
    }

    @Override
    public void closePreview() {
        UiUtils2.finishWithTransition(getActivity());
    }

    private void deleteClipFile() {
        // There is nothing to delete without a path; forceDelete failures are only printed, so the
        // preview still closes.
        if (clipInfo == null || TextUtils.isEmpty(clipInfo.getPath())) {
            return;
        }

        Log.i(TAG, "deleting clip: {}", clipInfo.getPath());
        try {
            FileUtils.forceDelete(new File(clipInfo.getPath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void populateClipInfo(MediaMetadata info) {
        // Returns silently when the path is empty or the file is missing, leaving clipInfo with
        // only the argument values.
        if (TextUtils.isEmpty(info.getPath())) {
            return;
        }

        File videoFile = new File(info.getPath());
        if (!videoFile.exists()) {
            return;
        }

        final File storageDir = videoFile.getParentFile();

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(info.getPath());
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                // On a missing or non-numeric duration, the length from the arguments is kept.
                info.setLength(Long.parseLong(durationStr));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Starts 3 seconds past the reported end and steps back one second at a time until a
            // frame comes back. With a length of 5000 ms, sec starts at 8, so frames are requested
            // at 8,000,000 microseconds, then 7,000,000, and so on. Once sec reaches 0 or below
            // with no frame, getFrameAtTime() with no time is tried instead.
            float sec = ((float) info.getLength()) / 1000 + 3;
            Bitmap b = mmr.getFrameAtTime((long) (sec * 1000 * 1000));
            while (b == null) {
                sec -= 1;
                b = mmr.getFrameAtTime((long) (sec * 1000 * 1000));
                if (sec <= 0.0f || b != null) {
                    if (b == null) {
                        b = mmr.getFrameAtTime();
                    }
                    break;
                }
            }

            // Width, height and both images are set only when some frame was obtained.
            if (b != null) {
                String widthStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                try {
                    info.setWidth(Integer.valueOf(widthStr));
                } catch (NumberFormatException e) {
                    // A missing or unparsable width or height becomes 1024.
                    info.setWidth(1024);
                }
                String heightStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                try {
                    info.setHeight(Integer.valueOf(heightStr));
                } catch (NumberFormatException e) {
                    info.setHeight(1024);

                }

                // Both images share one millisecond timestamp prefix, so the background and
                // thumbnail made in the same call can be matched by name.
                String timeSuffix = String.valueOf(System.currentTimeMillis());
                File backgroundFile = new File(storageDir, timeSuffix + "background.jpg");
                // fitSize receives the video size and 1024 by 1024; its two results are the pixel
                // size of the background JPEG, which is saved at quality 85.
                int[] size = MediaProcessTask.fitSize(info.getWidth(), info.getHeight(), 1024, 1024);
                info.setBackgroundPath(ImageUtils.saveScaledJpeg(b, backgroundFile, size[0], size[1], 85));

                File thumbfile = new File(videoFile.getParentFile(), timeSuffix + "thumbnail.jpg");
                // The thumbnail is 380 by 336 at quality 90, written next to the clip like the
                // background.
                String thumbBit = ImageUtils.saveThumbnailJpeg(b, thumbfile, 380, 336, 90);
                info.setThumbnailPath(thumbBit);
            }
        } catch (Exception ex) {
            Log.e(TAG, "createRecord()", ex);
        } finally {
            try {
                // Released in finally so the retriever is freed whether the probe succeeded or
                // failed.
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initClipFromArguments() {
        clipInfo = new MediaMetadata();
        Binder2 binder = null;
        Bundle bundle = super.getArguments();
        if (bundle != null) {
            // Missing keys default to a length of 0 and an empty name and path.
            clipInfo.setLength(bundle.getLong("duration", 0));
            clipInfo.setName(bundle.getString("recordName", ""));
            clipInfo.setPath(bundle.getString("path", ""));

            Parcelable parcelable = bundle.getParcelable("entity");
            Object entity = Parcels.unwrap(parcelable);
            // Only an EntityVO entity supplies a binder id; without it, no presenter is made.
            if (entity instanceof EntityVO) {
                binder = new Binder2();
                binder.setObjectId(((EntityVO) entity).getObjectId());
            }
        }

        if (binder != null) {
            presenter = new ClipPreviewPresenterImpl();
            presenter.bindModel(binder);
        }
    }

    private void updateView() {
        populateClipInfo(clipInfo);
        bindClipInfo();
    }

    private void bindClipInfo() {
        if (clipInfo == null || super.isDetached()) {
            return;
        }

        // Uses the thumbnail written by populateClipInfo, if one was made.
        thumbnailView.setBackgroundDrawable(Drawable.createFromPath(clipInfo.getThumbnailPath()));
        // get file size
        String fileSize = null;
        if (!TextUtils.isEmpty(clipInfo.getPath())) {
            File file = new File(clipInfo.getPath());
            if (file.exists()) {
                long size = FileUtils.sizeOf(file);
                fileSize = FileUtils.byteCountToDisplaySize(size);
            }
        }
        // A missing or empty clip shows "0" for its size; otherwise the size reads as FileUtils
        // formats it, so 2,500,000 bytes shows as "2 MB".
        if (TextUtils.isEmpty(fileSize)) {
            fileSize = "0";
        }

        infoText.setText(String.format("%s | %s", UiUtils.formatDuration(clipInfo.getLength()), fileSize));
    }
}
