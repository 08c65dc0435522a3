/*
 * Turns activity results from the camera, video, picker, file and edit flows into Messages and
 * hands each one to a fresh background MediaProcessTask, whose result goes back to the caller's
 * callback. onActivityResult is the entry point: it drops anything but RESULT_OK and picks a
 * handler by request code. Each handler builds a Message with what 1011 and its own arg1, carrying
 * the original Intent under "data", a list of Intents, or a photo path. The photo path is shared
 * static state, so createPhotoFile or setCurrentPhotoPath must run before the camera result
 * arrives.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.imagepicker.PickerResultIntent;
import com.belrazo.binder.ui.media.MediaProcessTask;
import com.belrazo.util.Log;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraResultHandler {
    /**
     * Absolute path where the camera is expected to write; set by createPhotoFile or
     * setCurrentPhotoPath, read by handleTakePhoto and reset to null once the photo result is
     * sent, so only one photo can be pending at a time.
     */
    private static String currentPhotoPath;
    private static final String TAG = CameraResultHandler.class.getSimpleName();
    /**
     * Names from createPhotoFile become IMG_, eight date digits, an underscore, six time digits,
     * then .jpg; two calls within the same second give the same name.
     */
    public final static SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");

    private static BaseProcessor defaultProcessor = new DefaultProcessor();

    public static void setCurrentPhotoPath(String path) {
        currentPhotoPath = path;
    }

    private CameraResultHandler() {
    }

    /**
     * Receives the Message produced by the MediaProcessTask once it finishes, through
     * onPostExecute.
     */
    public interface ResultCallback {
        void onResult(Message msg);
    }

    private static abstract class BaseProcessor {

    }

    private static class DefaultProcessor extends BaseProcessor {
        private DefaultProcessor() {
            super();
        }
    }

    /**
     * Names a file in the cache root, not the images subfolder, with ".jpg" appended: base
     * "avatar" gives <cache>/avatar.jpg. It throws on a null or empty base, does not create the
     * file and does not touch currentPhotoPath.
     */
    public static File createNamedImageFile(String base) {
        if (TextUtils.isEmpty(base)) {
            throw new IllegalArgumentException("base name must be non-empty.");
        }
        return new File(getCacheFolder(), base + ".jpg");
    }


    public static File getCacheFolder() {
        return BinderAppDelegate.getAppContext().getCacheDir();
    }

    /**
     * Creates the images subfolder under the cache directory if it is missing, then records the
     * new path in currentPhotoPath so a later photo result can find it; the image file itself is
     * not created here.
     */
    public static File createPhotoFile() {
        String timeStamp = TIMESTAMP_FORMAT.format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File folder = new File(BinderAppDelegate.getAppContext().getCacheDir().getAbsolutePath() + "/images");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File imageFile = new File(folder, imageFileName);
        currentPhotoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Results that are not RESULT_OK, and request codes with no case, are dropped with no log and
     * no callback.
     */
    public static void onActivityResult(Context ctx, ResultCallback callback, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2: {
                    handleDataResult(ctx, data, callback);
                }
                break;

                case 3: {
                    handleTakePhoto(ctx, data, callback);
                    // Clearing after dispatch means a later photo result with no new
                    // createPhotoFile call logs the empty-path error instead of reusing the old
                    // file; the running task is unaffected because the path string is already
                    // stored in the request.
                    setCurrentPhotoPath(null);
                }
                break;

                case 6: {
                    handleTakeVideo(ctx, data, callback);
                }
                break;

                case 7: {
                    handleImagePicker(ctx, data, callback);
                }
                break;

                case 8: {
                    handleInsertPicture(ctx, data, callback);
                }
                break;

                case 10: {
                    handleEditResult(ctx, data, callback);
                }
                break;

                case 5: {
                    handleSelectedFile(ctx, data, callback);
                }
                break;
            }
        }
    }

    /**
     * Forwards the whole result Intent, even when it is null, with an empty MediaRequest as obj.
     */
    private static void handleDataResult(Context ctx, Intent data, ResultCallback callback) {
        Message msg = Message.obtain(null, 1011);
        msg.arg1 = 6;
        msg.obj = new MediaProcessTask.MediaRequest();
        Bundle arg = new Bundle();
        arg.putParcelable("data", data);
        msg.setData(arg);
        executeMessage(ctx, msg, callback);
    }

    /**
     * The returned Intent is ignored; the photo location comes only from currentPhotoPath, and
     * when that is empty only an error is logged and the callback is never called.
     */
    private static void handleTakePhoto(Context ctx, Intent data, ResultCallback callback) {
        Log.d(TAG, "onTakePhotoRequest()");
        if (TextUtils.isEmpty(currentPhotoPath)) {
            Log.e(TAG, "onTakePhotoRequest() - filepath is empty");
        } else {
            Message msg = Message.obtain(null, 1011);
            msg.arg1 = 1;
            MediaProcessTask.MediaRequest info = new MediaProcessTask.MediaRequest();
            info.path = currentPhotoPath;
            msg.obj = info;
            executeMessage(ctx, msg, callback);
        }
    }

    private static void handleTakeVideo(Context ctx, Intent data, ResultCallback callback) {
        // A null Intent or an Intent with no Uri logs an error and skips the callback.
        Uri videoUri = data == null ? null : data.getData();
        if (videoUri == null) {
            Log.e(TAG, "onTakeVideoRequest(), it does not work well on some devices.");
        } else {
            Message msg = Message.obtain(null, 1011);
            msg.arg1 = 5;
            msg.obj = new MediaProcessTask.MediaInfo();
            Bundle arg = new Bundle();
            arg.putParcelable("data", data);
            msg.setData(arg);
            executeMessage(ctx, msg, callback);
        }
    }

    /**
     * Each picker path is parsed as a Uri and wrapped in a bare Intent; an empty selection still
     * sends a message with an empty list, and obj stays null here.
     */
    private static void handleImagePicker(Context ctx, Intent data, ResultCallback callback) {
        PickerResultIntent wrapper = new PickerResultIntent(data);
        List<String> filePaths = new ArrayList<>();

        for (String filePath : wrapper.getPathList()) {
            filePaths.add(filePath);
        }

        final List<Intent> intents = new ArrayList<>();
        for (String filePath : filePaths) {
            Uri uri = Uri.parse(filePath);
            Intent i = new Intent();
            i.setData(uri);
            intents.add(i);
        }

        Message msg = Message.obtain(null, 1011);
        msg.arg1 = 2;
        Bundle arg = new Bundle();
        // The cast succeeds because the list is an ArrayList, which implements Serializable.
        arg.putSerializable("data", (Serializable) intents);
        arg.putBoolean("original_size", wrapper.isOriginalSize());
        msg.setData(arg);
        executeMessage(ctx, msg, callback);
    }

    private static void handleInsertPicture(Context ctx, Intent data, ResultCallback callback) {
        // Null data is dropped without a log; only non-null data with no Uri is logged.
        if (data != null) {
            Uri photoUri = data.getData();
            if (photoUri == null) {
                Log.e(TAG, "onInsertPictureRequest(), it does not work well on some devices.");
            } else {
                Message msg = Message.obtain(null, 1011);
                msg.arg1 = 7;
                msg.obj = new MediaProcessTask.MediaRequest();
                Bundle arg = new Bundle();
                arg.putParcelable("data", data);
                msg.setData(arg);
                executeMessage(ctx, msg, callback);
            }
        }
    }

    /**
     * Forwards data even when it is null, with an empty MediaInfo as obj.
     */
    private static void handleSelectedFile(Context ctx, Intent data, ResultCallback callback) {
        Message msg = Message.obtain(null, 1011);
        msg.arg1 = 4;
        msg.obj = new MediaProcessTask.MediaInfo();
        Bundle arg = new Bundle();
        arg.putParcelable("data", data);
        msg.setData(arg);
        executeMessage(ctx, msg, callback);
    }

    /**
     * Public, so it can also be called directly; null data is skipped and the callback is not
     * called.
     */
    public static void handleEditResult(Context ctx, Intent data, ResultCallback callback) {
        if (data != null) {
            Message msg = Message.obtain(null, 1011);
            msg.arg1 = 8;
            msg.obj = new MediaProcessTask.MediaRequest();
            Bundle arg = new Bundle();
            arg.putParcelable("data", data);
            msg.setData(arg);
            executeMessage(ctx, msg, callback);
        }
    }

    /**
     * Every message gets its own task instance; with a null callback the work still runs but the
     * result Message is discarded.
     */
    private static void executeMessage(Context ctx, Message msg, final ResultCallback callback) {
        MediaProcessTask processor = new MediaProcessTask(ctx) {
            @Override
            protected void onPostExecute(Message o) {
                deliverResult(o);
            }

            protected void deliverResult(Message msg) {
                if (callback != null)
                    callback.onResult(msg);
            }
        };
        processor.execute(msg);
    }
}
