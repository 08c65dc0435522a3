/*
 * Starts image and video picks from a fragment, saves bitmaps and videos into a "Belrazo" folder
 * under the pictures or movies directory, and maps content Uris to file paths. The pick methods
 * first check read-storage permission; when it is missing they only request it, so the caller must
 * call them again once permission is granted. Both save methods build their target through the
 * private folder helpers and then hand the new file to the media scanner, either through
 * MediaScannerConnection or a scan broadcast.
 */
package com.belrazo.binder.ui.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belrazo.binder.ui.imagepicker.PickerResultIntent;
import com.belrazo.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaUtils
{
    private static final String TAG = MediaUtils.class.getSimpleName();

    private MediaUtils()
    {
    }

    /**
     * When permission is missing, this requests it under request code 120 and returns without
     * opening the picker.
     */
    public static void pickImage( Fragment fragment, int requestCode )
    {
        if ( fragment == null ) {
            return;
        }

        Activity activity = fragment.getActivity();
        if ( UiUtils.lacksPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) ) {
            fragment.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 120);
        } else {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            fragment.startActivityForResult(i, requestCode);
        }
    }

    public static void pickImageWithPicker( Context context, Fragment fragment, int requestCode )
    {
        if ( fragment == null ) {
            return;
        }

        // Delegates entirely to PickerResultIntent, with no permission check here.
        PickerResultIntent wrapper = new PickerResultIntent(context);
        wrapper.startForResult(fragment, requestCode);
    }

    public static void pickVideo( Fragment fragment, int requestCode )
    {
        if ( fragment == null ) {
            return;
        }

        Activity activity = fragment.getActivity();
        if ( UiUtils.lacksPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) ) {
            // Uses request code 115 rather than pickImage's 120, so the two permission results can
            // be told apart.
            fragment.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 115);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // ACTION_GET_CONTENT with EXTRA_LOCAL_ONLY asks for videos already on the device
            // instead of ACTION_PICK.
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.setType("video/*");
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    private static String getPicturesFolder( Context context )
    {
        File app_folder = null;
        // getExternalFilesDir(null) returns null when external storage is unavailable, so the
        // folder falls back to <filesDir>/Pictures; otherwise it is the public Pictures directory.
        // Either way "Belrazo" is appended.
        if ( context.getExternalFilesDir(null) == null )
            app_folder = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        else
            app_folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        return new File(app_folder, "Belrazo").getAbsolutePath();
    }

    private static String getMoviesFolder( Context context )
    {
        File app_folder = null;
        // Same fallback as getPicturesFolder, but with the Movies directory.
        if ( context.getExternalFilesDir(null) == null )
            app_folder = new File(context.getFilesDir(), Environment.DIRECTORY_MOVIES);
        else
            app_folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

        return new File(app_folder, "Belrazo").getAbsolutePath();
    }

    /**
     * Store a image into the given directory
     * 
     * @param bitmap
     */
    public static void saveBitmapToGallery( Context context, Bitmap bitmap, String filename )
    {
        if ( bitmap == null || TextUtils.isEmpty(filename) ) {
            return;
        }

        File root = new File(getPicturesFolder(context));
        // mkdir creates only the last level and its result is not checked, so a folder that cannot
        // be made shows up as the FileNotFoundException below.
        if ( !root.exists() )
            root.mkdir();

        // The name gets ".jpg" appended, so "photo" becomes .../Belrazo/photo.jpg; an existing
        // file of that name is overwritten when the stream opens.
        File src_file = new File(getPicturesFolder(context), filename + ".jpg");
        if ( !src_file.exists() ) {
            try {
                src_file.createNewFile();
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(src_file);
            // Quality 100 writes the least-compressed JPEG.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // The bitmap is recycled here, so the caller must not draw or reuse it after a
            // successful save.
            ViewRecycler.recycleBitmap(bitmap);
        } catch ( FileNotFoundException e ) {
            e.printStackTrace();
            return;
        } finally {
            // The finally block closes the stream on every path, including the early return when
            // the file cannot be opened.
            try {
                if ( out != null )
                    out.close();
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }

        // Skipped when the file could not be opened; a partially written file may still be scanned.
        scanMediaFile(context, src_file.getAbsolutePath());
    }

    private static void scanMediaFile( Context context, String file_path )
    {
        String[] paths = new String[] { file_path };
        // Types are matched to paths by index, so with one path only "image/jpeg" applies.
        String[] mimeTypes = new String[] { "image/jpeg", "video/*" };
        // The scan runs asynchronously, and the listener only logs the scanned path.
        MediaScannerConnection.scanFile(context, paths, mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted( String path, Uri uri )
            {
                Log.d(TAG, "onScanCompleted path=" + path);
            }
        });
    }

    /**
     * Save the video file to the movies folder
     * 
     * @param context
     * @param file_path
     */
    public static void saveVideoToGallery( Context context, String file_path )
    {
        // With a null path nothing is copied and nothing is scanned.
        if ( file_path == null )
            return;

        File src_file = new File(file_path);
        File pic_dir = new File(getMoviesFolder(context));
        if ( !pic_dir.exists() ) {
            pic_dir.mkdir();
        }

        // Target file in the movies folder
        File dst_file = new File(pic_dir.getAbsolutePath(), src_file.getName() + ".mp4");

        // The target name is the source name plus ".mp4", so "clip.mp4" becomes "clip.mp4.mp4".
        // IOException from FileUtils.copyFile is only logged, and the scan broadcast below is then skipped.
        try {
            FileUtils.copyFile(src_file, dst_file);
        } catch ( IOException e ) {
            e.printStackTrace();
            return;
        }

        // Add the video to the system gallery
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst_file)));
    }

    /**
     * Get a file path from a Uri by querying its _data column.
     * 
     * @param context The context.
     * @param uri The Uri to query.
     */
    public static String getFilePathFromUri( Context context, Uri uri )
    {
        String sourceFile = null;
        if ( uri != null ) {
            String[] filepathCol = { MediaStore.MediaColumns.DATA };
            // Now we get the real data of the file
            ContentResolver resolver = context.getContentResolver();
            // Asks only for the _data column, which gives a filesystem path for Uris whose
            // provider exposes that column.
            Cursor cursor = resolver.query(uri, filepathCol, null, null, null);
            // Logs the Uri itself, not the resolved path.
            Log.d(TAG, "file path=" + uri.toString());
            if ( cursor == null ) {
                Log.e(TAG, "Cursor is null at file path " + uri);
            } else {
                // The result stays null when there are no rows, when the provider lacks the column
                // (index -1), or when the stored value is null.
                if ( cursor.moveToFirst() ) {
                    int colIndex = cursor.getColumnIndex(filepathCol[0]);
                    if ( colIndex >= 0 )
                        sourceFile = cursor.getString(colIndex);
                }
                // The cursor is closed on every non-null branch before returning.
                cursor.close();
            }
        }
        // Null is also returned for a null Uri, since the query is skipped.
        return sourceFile;
    }
}
