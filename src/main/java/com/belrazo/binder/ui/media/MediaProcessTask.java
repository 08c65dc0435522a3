/*
 * Runs on a background thread to turn a media request Message into a result Message that carries
 * generated image files. processMessage switches on the request's arg1. Image requests are
 * resolved to a file path or content URI and passed through prepareBitmap or processBitmap, which
 * decode and downscale the image, may rotate it by its EXIF orientation, and write a compressed
 * copy and a preview. Video requests use MediaMetadataRetriever to read size and duration and to
 * save a scaled frame and a thumbnail. The MediaRequest or MediaInfo passed in is filled in place
 * and returned as the result's obj.
 */
package com.belrazo.binder.ui.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.bitmap.BitmapDecoder;
import com.belrazo.binder.ui.places.Place;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.CameraResultHandler;
import com.belrazo.binder.ui.util.ExifOrientation;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.MediaUtils;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.builder.ToStringBuilder;
/**
 * An asynchronous task that generates the bitmaps(thumbnail, background) in background thread.
 */
public class MediaProcessTask extends AsyncTask<Message, Void, Message> {
    private static final String TAG = MediaProcessTask.class.getSimpleName();

    private final Context context;
    /**
     * The request currently being handled; processMessage overwrites it with params[0] on every
     * call.
     */
    private Message message;

    /**
     * The context is used for content-URI path lookup, the content resolver and URI-based
     * MediaMetadataRetriever sources. Cases 2, 6, 7 and 8 skip their work when it is null.
     */
    public MediaProcessTask(Context context) {
        this.context = context;
    }

    /**
     * Runs on the AsyncTask worker thread and only delegates, so the same processing can also be
     * invoked through the protected processMessage.
     */
    @Override
    protected Message doInBackground(Message... params) {
        return processMessage(params);
    }

    /**
     * Returns null when no message is given or the first one is null. Otherwise it returns a new
     * Message with arg1 copied from the request and what set to 1013 for case 3 and 1012 for the
     * other known cases. Its obj is the filled request, or stays null when a case bails out early.
     * Only params[0] is read, and an unknown arg1 yields a Message with only arg1 set.
     */
    protected Message processMessage(Message... params) {
        Message result = null;
        if(params==null||params.length==0) return result;

        message = params[0];
        if(message==null) return result;

        result = Message.obtain();
        // Copying arg1 lets the receiver tell which kind of request produced this result.
        result.arg1 = message.arg1;
        switch (message.arg1) {
            // image given in the request
            case 1:
                result.what = 1012;
                // The request already carries its path or URI, so it is processed as is; without
                // obj the result has no payload.
                if(message.obj!=null) {
                    MediaRequest info = (MediaRequest) message.obj;
                    prepareBitmap(info, /*delete*/false, /*generateThumbnail*/ true);
                    result.obj = info;
                }
                break;
            // picked photos
            case 2: {
                result.what = 1012;
                Bundle data = message.getData();
                if (null != data) {
                    // Read once and applied to every picked item in the list.
                    boolean useOriginalSize = data.getBoolean("original_size", false);

                    List<MediaRequest> processedList = new ArrayList<MediaRequest>();
                    // Each Intent's data URI points at one picked photo.
                    List<Intent> intentList = (List<Intent>) data.getSerializable("data");
                    if (context != null) {
                        // The loop stops at the first intent without a URI or with an unresolvable
                        // path, so later photos are skipped while already processed ones stay in
                        // the list.
                        for (Intent intent : intentList) {
                            Uri uri = intent.getData();
                            if (uri == null) {
                                break;
                            }
                            String scheme = uri.getScheme();
                            Log.i(TAG, "ACTION_PICK_PHOTOS - scheme = " + scheme);

                            String path = null;
                            // Content URIs are resolved to a file path through MediaUtils; any
                            // other scheme, or none, uses the URI's path component directly, as
                            // extractFilePath also does.
                            if (scheme != null) {
                                if (scheme.equals("content")) {
                                    path = MediaUtils.getFilePathFromUri(context, uri);
                                } else {
                                    path = uri.getPath();
                                }
                            } else {
                                path = uri.getPath();
                            }
                            Log.i(TAG, "ACTION_PICK_PHOTOS - path = " + path);
                            if (path == null) {
                                Log.e(TAG, "ACTION_PICK_PHOTOS - file path is invalid");
                                break;
                            }
                            MediaRequest info = new MediaRequest();
                            info.useOriginalSize = useOriginalSize;
                            info.path = path;
                            // The request is added before processing, so it appears in the result
                            // even if processBitmap returns without filling it.
                            processedList.add(info);
                            processBitmap(info, /*delete*/false, /*generateThumbnail*/true, useOriginalSize);
                        }
                        result.obj = processedList;
                    }
                }
                break;
            }
            // recorded media file
            case 3: {
                // Recorded media answers with what 1013 instead of 1012, and the payload is a
                // MediaInfo.
                result.what = 1013;
                if (message.obj != null) {
                    MediaInfo info = (MediaInfo) message.obj;
                    if (!TextUtils.isEmpty(info.path)) {
                        File file = new File(info.path);
                        // A missing file ends the case with result.obj left null.
                        if (!file.exists()) {
                            Log.e(TAG, "file not found");
                            break;
                        }
                        // Generated images are written into the same folder as the recorded file.
                        File folder = file.getParentFile();
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(info.path);
                            String duration = retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            try {
                                // Duration is in milliseconds; if it is missing or not a number,
                                // length keeps its earlier value.
                                info.length = Long.parseLong(duration);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // Example: a 10000 ms recording gives 13 s. getFrameAtTime takes
                            // microseconds, so the first try is at 13,000,000 us, three seconds
                            // past the end.
                            float seconds = info.length / 1000.0f + 3;
                            Log.d(TAG, "doInBackground seconds =" + seconds);
                            // start past the end and step back one second at a time until a frame is found
                            Bitmap bmp = retriever.getFrameAtTime((long) (1000.0f * seconds * 1000.0f));
                            // Each pass steps back one second (12 s, 11 s, ...). Once seconds
                            // reaches zero with no frame, getFrameAtTime() without a time lets the
                            // retriever choose a frame, and the loop ends either way. If the first
                            // try already returns a frame, the loop is skipped.
                            while (bmp == null) {
                                seconds -= 1.0f;
                                bmp = retriever.getFrameAtTime((long) (1000.0f * seconds * 1000.0f));
                                if (seconds <= 0.0f || bmp != null) {
                                    if (bmp == null) {
                                        bmp = retriever.getFrameAtTime();
                                    }
                                    break;
                                }
                            }
                            if (bmp != null) {
                                // Background and thumbnail share this millisecond timestamp as
                                // their name prefix.
                                String time_stamp = String.valueOf(System.currentTimeMillis());
                                File imageFile = new File(folder, time_stamp + "background.jpg");

                                // Limit the maximum background picture size
                                int[] dimen = fitSize(info.width, info.height, 1024, 1024);
                                // Width and height come from the incoming MediaInfo, since this
                                // case does not read the video size before saving. fitSize keeps
                                // them within 1024x1024 with the aspect ratio preserved, and the
                                // JPEG is saved at quality 85.
                                info.backgroundPath = ImageUtils.saveScaledJpeg(bmp, imageFile, dimen[0], dimen[1], 85);

                                imageFile = new File(file.getParentFile(), time_stamp + "thumbnail.jpg");
                                // The thumbnail is saved at 380x336 and quality 90 from the same
                                // frame.
                                info.thumbnailPath = ImageUtils.saveThumbnailJpeg(bmp, imageFile, 380, 336, 90);
                                BitmapFactory.Options bitmapBounds = ImageUtils.getBitmapBounds(info.backgroundPath);
                                // Width and height are replaced by the saved background's bounds,
                                // so they describe the stored image.
                                info.width = bitmapBounds.outWidth;
                                info.height = bitmapBounds.outHeight;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "ACTION_CREATE_RECORD - ", e);
                        } finally {
                            try {
                                // Release runs in finally so the retriever is freed on every path;
                                // the nested catch handles the IOException that release declares.
                                retriever.release();
                            } catch (IOException e) {
                                Log.e(TAG, "release", e);
                            }
                        }
                        // Set even when reading or saving failed above, since that failure is only
                        // logged; the receiver gets the MediaInfo with whichever fields were
                        // filled.
                        result.obj = info;
                    }
                }
                break;

            }
            // taken or picked video
            case 4:
            // Taken and picked video share one path. The URI from the "data" intent is read
            // through the context, and the video's own width, height and duration are stored
            // before a frame is saved.
            case 5: {
                result.what = 1012;
                if (message.obj != null) {
                    Bundle data = message.getData();
                    if (null != data) {
                        MediaInfo info = (MediaInfo) message.obj;
                        Intent intent = data.getParcelable("data");
                        Uri uri = intent.getData();

                        ExifOrientation exif = ExifOrientation.fromUri(uri);
                        exif.getOrientation();

                        info.uri = uri;

                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(context, uri);
                            String width = retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            String height = retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            try {
                                // If a value fails to parse, the earlier value is kept; width may
                                // already be updated when only height fails.
                                info.width = Integer.valueOf(width);
                                info.height = Integer.valueOf(height);
                            } catch (NumberFormatException nfe) {
                                Log.e(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", nfe);
                            }
                            String duration = retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            try {
                                info.length = Long.parseLong(duration);
                            } catch (NumberFormatException nfe) {
                                Log.e(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", nfe);
                            }
                            // Without a time argument the retriever picks a representative frame,
                            // unlike the backward search used for recordings.
                            Bitmap bmp = retriever.getFrameAtTime();
                            if (bmp != null) {
                                String time_stamp = String.valueOf(System.currentTimeMillis());

                                File imageFile = new File(BinderAppDelegate.getPicturesFolder(), time_stamp + "background.jpg");
                                // Limit the maximum background picture size
                                int[] dimen = fitSize(info.width, info.height, 1024, 1024);
                                // Unlike case 3, files go to the pictures folder rather than next
                                // to the source. Width and height are not refreshed from the saved
                                // file, so they stay the video's dimensions.
                                info.backgroundPath = ImageUtils.saveScaledJpeg(bmp, imageFile, dimen[0], dimen[1], 85);

                                imageFile = new File(BinderAppDelegate.getPicturesFolder(), time_stamp + "thumbnail.jpg");
                                info.thumbnailPath = ImageUtils.saveThumbnailJpeg(bmp, imageFile, 380, 336, 90);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
                        } finally {
                            try {
                                retriever.release();
                            } catch (IOException e) {
                                Log.e(TAG, "release", e);
                            }
                        }
                        Log.i(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO, info: {}", info);
                        // As in case 3, the info is returned even if extraction failed.
                        result.obj = info;
                    }
                }
                break;
            }
            // image given by uri
            case 6: {
                result.what = 1012;
                if (message.obj != null) {
                    Bundle data = message.getData();
                    if (null != data) {
                        MediaRequest info = (MediaRequest) message.obj;
                        Intent intent = data.getParcelable("data");
                        if (context != null) {
                            Uri uri = intent.getData();
                            info.uri = uri;
                            // Clearing path makes processBitmap read from the URI instead of a
                            // file.
                            info.path = null;
                            // With path cleared, processBitmap names the output files with a
                            // random UUID and decodes through the content resolver.
                            prepareBitmap(info, /*delete*/false, /*generateThumbnail*/true);
                            result.obj = info;
                        }
                    }
                }
                break;
            }
            // inserted picture file, no thumbnail
            case 7: {
                result.what = 1012;
                if (message.obj != null) {
                    Bundle data = message.getData();
                    if (null != data) {
                        MediaRequest info = (MediaRequest) message.obj;
                        Intent intent = data.getParcelable("data");
                        if (context != null) {
                            Uri uri = intent.getData();
                            // Unlike case 6, the URI is turned into a file path, so output names
                            // derive from the source file's base name.
                            String path = extractFilePath(uri);
                            if (TextUtils.isEmpty(path)) {
                                Log.e(TAG, "ACTION_INSERT_PICTURE - file path is invalid");
                                break;
                            }
                            info.path = path;
                            // With generateThumbnail false, a large image is still compressed into
                            // thumbnailPath without a preview. An image of at most 1024*1024
                            // pixels writes no files and keeps any thumbnailPath already set.
                            prepareBitmap(info, /*delete*/false, /*generateThumbnail*/false);
                            result.obj = info;
                        }
                    }
                }
                break;
            }
            // geo location image with location tags
            case 8: {
                result.what = 1012;
                if (message.obj != null) {
                    Bundle data = message.getData();
                    if (null != data) {
                        MediaRequest info = (MediaRequest) message.obj;
                        Intent intent = data.getParcelable("data");
                        if (context != null) {
                            // The Place extra supplies both the image path and the location
                            // details.
                            Place place = (Place) intent.getSerializableExtra("place");
                            String path = place.getOriginalPath();
                            if (TextUtils.isEmpty(path)) {
                                Log.e(TAG, "ACTION_GEO_LOCATION - file path is invalid");
                                break;
                            }
                            info.path = path;
                            // Builds {"title", "address", "location":{"lat","lng"}} with the
                            // coordinates stored as strings. A JSONException is only printed,
                            // leaving whatever was put so far.
                            JSONObject location = new JSONObject();
                            JSONObject json = new JSONObject();

                            try {
                                location.put("lat", String.valueOf(place.getLatitude()));
                                location.put("lng", String.valueOf(place.getLongitude()));

                                json.put("title", place.getTitle());
                                json.put("address", place.getAddress());
                                json.put("location", location);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Map<String, String> tags = new HashMap<String, String>();
                            tags.put("geo_location", json.toString());
                            // Replaces any tags the request already had with this single entry.
                            info.tags = tags;

                            prepareBitmap(info, /*delete*/false, /*generateThumbnail*/true);
                            result.obj = info;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }

        return result;
    }

    /**
     * Returns the file path for a URI, or null for a null URI. Content URIs go through MediaUtils;
     * anything else, including a missing scheme, goes through getPath.
     */
    private String extractFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        Log.i(TAG, "extractFilePathFromUri(), scheme = " + scheme);
        String path = null;
        if (scheme != null) {
            if (scheme.equals("content")) {
                path = MediaUtils.getFilePathFromUri(context, uri);
            } else {
                path = uri.getPath();
            }
        } else {
            path = uri.getPath();
        }
        Log.i(TAG, "extractFilePathFromUri(), path = " + path);
        return path;
    }


    /**
     * Generates the compressed image and preview files for the input and stores their paths
     * and size in {@code info}.
     *
     * @param info
     * @param delete
     * @param generateThumbonail
     */
    private void prepareBitmap(MediaRequest info, boolean delete,
                               boolean generateThumbonail) {
        // Callers other than case 2 come through here with useOriginalSize set to false.
        processBitmap(info, delete, generateThumbonail, false);
    }


    /**
     * Does nothing when info is null or has neither a path nor a URI, and a non-empty path takes
     * precedence over the URI. It reads the image bounds first, then branches on pixel count. It
     * fills thumbnailPath, backgroundPath, width and height in place and recycles the decoded
     * bitmaps at the end.
     */
    private void processBitmap(MediaRequest info, boolean delete, boolean generateThumbonail, boolean useOriginalSize) {
        Log.d(TAG, "processBitmap(), useOriginalSize = " + useOriginalSize);
        if (null == info || (TextUtils.isEmpty(info.path) && info.uri==null)) {
            return;
        }
        boolean byPath = !TextUtils.isEmpty(info.path) ? true: false;

        ContentResolver resolver = context.getContentResolver();
        String file_name = null;

        ExifOrientation exif = null;
        if (byPath) {
            // Output names reuse the source's base name, e.g. photos/IMG_1.jpg gives IMG_1 and
            // IMG_1_Preview; URI input gets a random UUID instead.
            file_name = FilenameUtils.getBaseName(info.path);
            exif = ExifOrientation.fromUri(Uri.parse(info.path));
        } else {
            file_name = UUID.randomUUID().toString();
            exif = ExifOrientation.fromUri(info.uri);
        }


        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels, so the
        // size can be checked before a full decode. If the stream cannot be opened, the bounds
        // stay 0 and the image is treated as small.
        options.inJustDecodeBounds = true;
        if (byPath)
            BitmapFactory.decodeFile(info.path, options);
        else {
            try (InputStream in = resolver.openInputStream(info.uri)) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bitmap origin_bitmap = null;
        Bitmap rotated_bitmap = null;
        // Example: 3000x2000 is 6,000,000 pixels, above 1,048,576, so it is decoded through
        // BitmapDecoder with 1024x1024 targets and then rotated. 1000x1000 is 1,000,000 pixels and
        // takes the other branch.
        if (options.outWidth * options.outHeight > 1024 * 1024) {
            try {
                if (byPath)
                    origin_bitmap = BitmapDecoder.decodeSampledBitmap(info.path, 1024, 1024);
                else
                    origin_bitmap = BitmapDecoder.decodeSampledBitmapFromUri(resolver, info.uri, 1024, 1024);
            } catch (OutOfMemoryError e) {
                // An out-of-memory decode is logged and leaves origin_bitmap null, so no files are
                // written for this image.
                Log.e(TAG, "processBitmap()", e);
            }
            if (origin_bitmap != null) {
                // Only this branch applies the EXIF rotation. The compressed full image goes to
                // thumbnailPath and the preview to backgroundPath.
                rotated_bitmap = exif.rotate(origin_bitmap);
                info.thumbnailPath = BitmapUtils.compressToFile(rotated_bitmap, false, Bitmap.CompressFormat.JPEG,
                        CameraResultHandler.createNamedImageFile(file_name));
                if (generateThumbonail) {
                    info.backgroundPath = BitmapUtils.saveThumbnail(rotated_bitmap, 0,
                            CameraResultHandler.createNamedImageFile(String.format("%s_Preview", file_name)));
                }
            }
        } else if (generateThumbonail) {
            try {
                // The bounds-filled options are reused for a full-resolution decode, which needs
                // inJustDecodeBounds switched back off. The image has at most 1,048,576 pixels
                // here.
                options.inJustDecodeBounds = false;

                if (byPath)
                    origin_bitmap = BitmapFactory.decodeFile(info.path, options);
                else {
                    try (InputStream in = resolver.openInputStream(info.uri)) {
                        origin_bitmap = BitmapFactory.decodeStream(in, null, options);
                    }
                }
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "processBitmap()", e);
            } catch (IOException e) {
                Log.e(TAG, "processBitmap()", e);
            }

            // A file input is referenced in place as thumbnailPath, while URI input is written out
            // to a new file to obtain a path.
            if (byPath)
                info.thumbnailPath = info.path;
            else
                info.thumbnailPath = BitmapUtils.compressToFile(origin_bitmap, false, Bitmap.CompressFormat.JPEG,
                        CameraResultHandler.createNamedImageFile(file_name));

            info.backgroundPath = BitmapUtils.saveThumbnail(origin_bitmap, 0,
                    CameraResultHandler.createNamedImageFile(String.format("%s_Preview", file_name)));
        }

        // Width and height are read from whatever file thumbnailPath points at; a null result
        // leaves them unchanged.
        Pair<Integer, Integer> sizes = ImageUtils.getImageSize(info.thumbnailPath);
        if (null != sizes) {
            info.width = sizes.first;
            info.height = sizes.second;
        }

        // When delete is set, the source at info.path is removed after the copies are made; every
        // caller in this class passes false.
        if (delete) {
            try {
                FileUtils.forceDelete(new File(info.path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Both bitmaps are recycled only after all files are written; either may still be null
        // here.
        ViewRecycler.recycleBitmap(origin_bitmap);
        ViewRecycler.recycleBitmap(rotated_bitmap);
    }

    /**
     * Scales width and height by one factor so both fit the frame, keeping the aspect ratio and
     * truncating to int. Sizes already inside the frame are returned unchanged and never enlarged.
     * Example: 2048x1536 into 1024x1024 gives ratios 0.5 and 0.667, so scale 0.5 and a result of
     * 1024x768.
     */
    public static int[] fitSize(int width, int height, int frame_width, int frame_height) {
        int[] result = new int[2];
        if (width > frame_width || height > frame_height) {
            float ratioW = frame_width / (float)width;
            float ratioH = frame_height / (float)height;
            float scale = Math.min(ratioW, ratioH);
            result[0] = (int)(width*scale);
            result[1] = (int)(height*scale);
        } else {
            result[0] = width;
            result[1] = height;
        }
        return result;
    }

    /**
     * Image request filled in place by processBitmap. path or uri is the input, with a non-empty
     * path winning, while thumbnailPath, backgroundPath, width and height are outputs.
     */
    public static class MediaRequest implements Serializable {

        public Uri uri;

        public String path;

        public String backgroundPath;

        public String thumbnailPath;

        public int width;

        public int height;

        /**
         * Copied from the "original_size" extra in case 2.
         */
        public boolean useOriginalSize;

        public boolean isGif;

        /**
         * Case 8 sets a single "geo_location" entry holding a JSON string.
         */
        public Map<String, String> tags;
    }

    /**
     * Video or recording result. path is the input for case 3, uri is set in cases 4 and 5, and
     * length holds the duration in milliseconds from the retriever.
     */
    public static class MediaInfo implements Serializable {

        public String path;

        public Uri uri;

        public String backgroundPath;

        public String thumbnailPath;

        public int width;

        public int height;

        public long startTime;

        public long length;

        public String name;

        @Override
        public String toString() {
            return new ToStringBuilder(this).append("path", path).append("uri", uri).append("backgroupPath", backgroundPath).
                    append("thumbnailPath", thumbnailPath).append("width", width).append("height", height).
                    append("startTime", startTime).append("length", length).append("name", name).toString();
        }
    }
}
