/*
 * Starts the camera, video recorder and image cropper from a Fragment and prepares the URIs they
 * need. launchCamera gets a new photo file from CameraResultHandler and converts it with
 * getUriForFile. That gives a FileProvider content URI on Lollipop and later, or a file URI before
 * it. startCameraCapture then either launches ACTION_IMAGE_CAPTURE writing to that URI or, without
 * camera permission, only requests permissions. The caller must launch again after permission is
 * granted. Loading the class creates the public DCIM/Camera directory if it is missing.
 */
package com.belrazo.binder.ui.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.util.Log;

import java.io.File;
import java.util.List;

public class CameraHelper {
    private static final String TAG = CameraHelper.class.getSimpleName();
    /**
     * Forms the FileProvider authority "<applicationId>.fileprovider". It must be assigned before
     * getUriForFile runs on Lollipop or later, and must match the authority the FileProvider is
     * registered under.
     */
    public static String applicationId;
    /**
     * Resolved once, when the class loads.
     */
    public static final String DCIM_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .toString();

    public static final String CAMERA_DIR = DCIM_DIR + "/Camera";

    // Make sure the "/DCIM/Camera" directory exists
    static {
        File dcim = new File(CAMERA_DIR);
        if (!dcim.exists()) {
            dcim.mkdirs();
        }
    }

    private CameraHelper() {
    }

    public static Uri getUriForFile(File f) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String authority = applicationId + ".fileprovider";
            uri = FileProvider.getUriForFile(BinderAppDelegate.getAppContext(), authority, f);
        } else {
            uri = Uri.fromFile(f);
        }
        return uri;
    }

    public static void launchCamera(Fragment fragment, int reqCode) {
        File file = CameraResultHandler.createPhotoFile();
        // A null file means no capture is started and nothing is reported.
        if (file != null) {
            Uri capturedUri = getUriForFile(file);
            startCameraCapture(fragment, reqCode, capturedUri);
        }
    }

    public static void startCameraCapture(Fragment fragment, int reqCode, Uri output) {
        // Missing input is a silent no-op.
        if (fragment == null || output == null) {
            return;
        }

        // Check for permission to use the camera
        boolean lacksCameraPermission = UiUtils.lacksPermission(fragment.getActivity(), Manifest.permission.CAMERA);
        // The camera is not launched here. The grant result comes back through the fragment's
        // onRequestPermissionsResult with request code 105.
        if (lacksCameraPermission) {
            // Request permissions
            fragment.requestPermissions(new String[] {Manifest.permission.CAMERA,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    105);
        } else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            // These grants let the camera app write to the FileProvider URI, which it could not
            // open otherwise.
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fragment.startActivityForResult(cameraIntent, reqCode);
        }
    }

    public static void startVideoCapture(Fragment fragment, int reqCode) {
        // Returns early when no installed activity handles video capture, which avoids starting an
        // intent that nothing can resolve.
        if (fragment == null
                || !isIntentAvailable(BinderAppDelegate.getAppContext(), MediaStore.ACTION_VIDEO_CAPTURE)) {
            return;
        }
        // Check for permission to use the camera
        boolean lacksCameraPermission = UiUtils.lacksPermission(fragment.getActivity(), Manifest.permission.CAMERA);
        if (lacksCameraPermission) {
            Log.i(TAG, "Request <CAMERA> permission");
            // Below Marshmallow nothing is requested and nothing is launched. Request code 106
            // distinguishes this from the photo request.
            if (UiUtils.isMarshmallowOrLater()) {
                // Request permissions
                fragment.requestPermissions(new String[] {Manifest.permission.CAMERA,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        106);
            }
        } else {
            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // No EXTRA_OUTPUT is set, so the recording app chooses where the video is saved.
            fragment.startActivityForResult(takeVideoIntent, reqCode);
        }
    }

    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity can reach.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static void startCropFromPath(Context context, Fragment source, String path) {
        startCrop(context, source, Uri.fromFile(new File(path)));
    }

    public static void startCrop(Context context, Fragment source, Uri data) {
        // Each crop writes to the same "cropped" file in the cache directory, so it replaces the
        // previous result.
        Uri destination = Uri.fromFile(new File(BinderAppDelegate.getInstance().getApplication().getCacheDir(),
                "cropped"));
        // Produces a square image of at most 200x200 pixels. The result is delivered to the source
        // fragment's onActivityResult.
        com.soundcloud.android.crop.Crop.of(data, destination).asSquare().withMaxSize(200, 200).start(context, source);
    }
}
