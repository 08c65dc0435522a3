/*
 * Loads local files, Uris or drawable resources into an ImageView through Picasso, always using
 * the Application context. Most public methods are presets that pick placeholder and error
 * drawables and a target size from Constants. They then pass through displayImage and
 * displayImageScaled to displayTransformedImage, which wraps the path with ImageSource.FILE and
 * builds the request. displayUriImage and loadResourceOption build their requests directly.
 */
package com.belrazo.binder.ui.util;

import android.net.Uri;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.Constants;
import com.belrazo.binder.ui.common.ImageSource;
import com.belrazo.util.Log;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();

    private ImageLoader() {
    }

    public static void loadAvatar(ImageView image, String local_path) {
        loadAvatarWithOption(image, local_path, false);
    }

    /**
     * Uses the meeting avatar drawable both while loading and on failure, at the medium preview
     * size, resized center-inside.
     */
    public static void loadMeetAvatar(ImageView image, String local_path) {
        displayImage(local_path,
                R.drawable.meet_attendees_avatar, R.drawable.meet_attendees_avatar,
                Constants.previewSizeMedium[0], Constants.previewSizeMedium[1], image, false, true);
    }

    /**
     * Shows the default user avatar while loading and on failure, at the medium preview size,
     * resized; loadAvatarCached passes the same arguments.
     */
    public static void loadAvatarWithOption(ImageView image, String local_path, boolean skipMemoryCache) {
        displayImage(local_path,
                R.drawable.user_default_avatar, R.drawable.user_default_avatar,
                Constants.previewSizeMedium[0], Constants.previewSizeMedium[1], image, skipMemoryCache, true);
    }

    public static void loadAvatarDefault(ImageView image, String local_path) {
        loadAvatarCached(image, local_path, false);
    }

    public static void loadAvatarCached(ImageView image, String local_path, boolean skipMemoryCache) {
        displayImage(local_path,
                R.drawable.user_default_avatar, R.drawable.user_default_avatar,
                Constants.previewSizeMedium[0], Constants.previewSizeMedium[1], image, skipMemoryCache, true);
    }

    public static void loadResource(ImageView image, int resourceId) {
        loadResourceOption(image, resourceId, false);
    }

    /**
     * No placeholder, error drawable or resize is applied; only the memory-cache flag is honoured.
     */
    public static void loadResourceOption(ImageView image, int resourceId, boolean skipMemoryCache) {
        RequestCreator request = Picasso.with(BinderAppDelegate.getInstance().getApplication()).load(resourceId);
        if (skipMemoryCache) {
            request.skipMemoryCache();
        }
        request.into(image);
    }

    /**
     * Both drawable ids are 0, so none is set, and bResize is false, so the image is not resized.
     */
    public static void loadFileImage(ImageView image, String local_path) {
        loadImageResized(image, local_path, false, false);
    }

    /**
     * No error drawable is set, and the large preview size is passed but not used because bResize
     * is false.
     */
    public static void loadImageWithPlaceholder(ImageView image, String local_path, int placeholderResId) {
        displayImage(local_path,
                0, placeholderResId,
                Constants.previewSizeLarge[0], Constants.previewSizeLarge[1], image, false, false);
    }

    public static void loadImageResized(ImageView image, String local_path, boolean skipMemoryCache, boolean bResize) {
        displayImage(local_path,
                0, 0,
                Constants.previewSizeLarge[0], Constants.previewSizeLarge[1], image, skipMemoryCache, bResize);
    }

    public static void loadTeamOrDefaultThumb(ImageView image, String local_path, boolean bTeamBinder) {
        loadThumbnail(image, local_path, bTeamBinder, false);
    }

    /**
     * bTeamBinder picks the team cover or the home default image for both placeholder and error,
     * at the small preview size.
     */
    public static void loadThumbnail(ImageView image, String local_path, boolean bTeamBinder, boolean skipMemoryCache) {
        displayImage(local_path,
                bTeamBinder ? R.drawable.default_team_cover : R.drawable.home_default_thumb_image,
                bTeamBinder ? R.drawable.default_team_cover : R.drawable.home_default_thumb_image,
                Constants.previewSizeSmall[0], Constants.previewSizeSmall[1], image, skipMemoryCache, true);
    }

    public static void loadThumbnailWithTeam(ImageView image, String local_path, boolean bTeamBinder) {
        loadHomeThumbnail(image, local_path, bTeamBinder, false);
    }

    /**
     * Like loadThumbnail but with the home team thumbnail for team binders.
     */
    public static void loadHomeThumbnail(ImageView image, String local_path, boolean bTeamBinder, boolean skipMemoryCache) {
        displayImage(local_path,
                bTeamBinder ? R.drawable.home_team_thumb_image : R.drawable.home_default_thumb_image,
                bTeamBinder ? R.drawable.home_team_thumb_image : R.drawable.home_default_thumb_image,
                Constants.previewSizeSmall[0], Constants.previewSizeSmall[1], image, skipMemoryCache, true);
    }

    public static void displayImage(String local_path,
            int errorResId, int placeholderResId,
            int targetWidth, int targetHeight,
            ImageView target,
            boolean skipMemoryCache,
            boolean bResize) {
        // Fixes the scale type to CENTER_INSIDE; displayImageScaled then adds no transformation.
        displayImageScaled(local_path, errorResId, placeholderResId, targetWidth, targetHeight,
                target, skipMemoryCache, bResize, ImageView.ScaleType.CENTER_INSIDE);
    }

    public static void displayImageScaled(String local_path,
            int errorResId, int placeholderResId,
            int targetWidth, int targetHeight,
            ImageView target,
            boolean skipMemoryCache,
            boolean bResize, ImageView.ScaleType scaleType) {
        displayTransformedImage(local_path, errorResId, placeholderResId,
                targetWidth, targetHeight, target, skipMemoryCache, bResize, null, scaleType);
    }

    public static void displayTransformedImage(String local_path,
            int errorResId, int placeholderResId,
            int targetWidth, int targetHeight,
            ImageView target,
            boolean skipMemoryCache,
            boolean bResize, Transformation transformation,
            ImageView.ScaleType scaleType) {
        // A null target logs an error and returns before any request is built.
        if (target == null) {
            Log.e(TAG, "target is null");
            return;
        }

        // ImageSource.FILE turns the local path into the URI string that Picasso loads.
        String imageUri = ImageSource.FILE.wrap(local_path);
        RequestCreator creator = Picasso.with(BinderAppDelegate.getInstance().getApplication()).load(imageUri);

        // Zero means no drawable here, since 0 is never a valid Android resource id.
        if (errorResId != 0) {
            creator.error(errorResId);
        }

        if (placeholderResId != 0) {
            creator.placeholder(placeholderResId);
        }

        if (skipMemoryCache) {
            creator.skipMemoryCache();
        }

        if (transformation != null) {
            creator.transform(transformation);
        }

        // The size is applied only when bResize is set. For a 400x300 source into 200x200,
        // CENTER_INSIDE gives 200x150, CENTER_CROP gives 200x200 cut from the middle, and FIT_XY
        // stretches to 200x200.
        if (bResize) {
            if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                creator.resize(targetWidth, targetHeight).centerInside().into(target);
            } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                creator.resize(targetWidth, targetHeight).centerCrop().into(target);
            } else if (scaleType == ImageView.ScaleType.FIT_XY) {
                creator.resize(targetWidth, targetHeight).into(target);
            }
        } else {
            creator.into(target);
        }
    }

    /**
     * Takes the Uri as given, with no ImageSource wrapping; the other options are handled as in
     * displayTransformedImage.
     */
    public static void displayUriImage(Uri uri,
            int errorResId, int placeholderResId,
            int targetWidth, int targetHeight,
            ImageView target,
            boolean skipMemoryCache,
            boolean resized,
            Transformation transformation,
            ImageView.ScaleType scaleType) {
        if (target == null) {
            Log.e(TAG, "target is null");
            return;
        }

        RequestCreator creator = Picasso.with(BinderAppDelegate.getInstance().getApplication()).load(uri);

        if (transformation != null) {
            creator.transform(transformation);
        }

        if (errorResId != 0) {
            creator.error(errorResId);
        }

        if (placeholderResId != 0) {
            creator.placeholder(placeholderResId);
        }

        if (skipMemoryCache) {
            creator.skipMemoryCache();
        }

        if (resized) {
            if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                creator.resize(targetWidth, targetHeight).centerInside().into(target);
            } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                creator.resize(targetWidth, targetHeight).centerCrop().into(target);
            } else if (scaleType == ImageView.ScaleType.FIT_XY) {
                creator.resize(targetWidth, targetHeight).into(target);
            }
        } else {
            creator.into(target);
        }
    }
}
