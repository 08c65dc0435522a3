/*
 * Opens video and audio URLs. It first tries the app's own player through a custom VIEW action
 * limited to this package, then falls back to a system ACTION_VIEW intent with a MIME type. The
 * fallback goes through shareWithChooser, which offers only apps outside com.belrazo packages in a
 * chooser. Each public method returns true when it starts an activity, and false for an empty URL
 * or when the chooser is left with no target.
 */
package com.belrazo.binder.model.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaOpener {
    /**
     * Offers the intent to every matching activity whose package name does not contain
     * "com.belrazo". Returns false for a null intent or when nothing is left after filtering.
     */
    private static boolean shareWithChooser(Context context, Intent originalIntent) {
        if (originalIntent == null) {
            return false;
        } else {
            List<Intent> targetedShareIntents = new ArrayList<>();
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(originalIntent, 0);
            if (resInfo != null && !resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    // Each target gets its own clone, so calling setPackage on one does not change
                    // the others or the original intent.
                    Intent targetedIntent = (Intent) originalIntent.clone();
                    if (!TextUtils.isEmpty(info.activityInfo.packageName) && !info.activityInfo.packageName.contains("com.belrazo")) {
                        targetedIntent.setPackage(info.activityInfo.packageName);
                        targetedShareIntents.add(targetedIntent);
                    }
                }

                if (targetedShareIntents.isEmpty()) {
                    return false;
                }

                // The first remaining intent becomes the chooser's main target and the rest go
                // into EXTRA_INITIAL_INTENTS. For example, with three matches of which one is in a
                // com.belrazo package, one becomes the main target and one is listed as an extra.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), null);
                // NEW_TASK lets the chooser start from a context that is not an activity.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
                return true;
            }

            // Reached when no activity matched the intent at all.
            return false;
        }
    }

    /** Open Video via normal Intent, using the name to choose the video type */
    public static boolean openVideoWithName(Context context, String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent("com.belrazo.binder.player.action.VIEW");
        // Limiting the intent to this app's package means only the in-app player can match it,
        // never an outside app.
        intent.setPackage(context.getPackageName());
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // check whether the in-app player can resolve this intent
        if (hasResolvableActivity(context, intent)) {
            context.startActivity(intent);
            return true;
        } else {
            // open via system player
            Intent sysIntent = new Intent(Intent.ACTION_VIEW);
            // The MIME type comes from the display name, not the URL, so a name like Clip.MOV
            // selects video/quicktime even when the URL has no extension; name must not be null
            // here.
            if (name.toLowerCase().endsWith(".mov")) {
                sysIntent.setDataAndType(uri, "video/quicktime");
            } else {
                sysIntent.setDataAndType(uri, "video/*");
            }
            sysIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return shareWithChooser(context, sysIntent);
        }
    }

    private static boolean hasResolvableActivity(Context context, Intent intent) {
        final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Open Video via normal Intent, and finally fall back to systems player
     */
    public static boolean openVideo(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent("com.belrazo.binder.player.action.VIEW");
        intent.setPackage(context.getPackageName());
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // check whether the in-app player can resolve this intent
        if (hasResolvableActivity(context, intent)) {
            context.startActivity(intent);
            return true;
        } else {
            // open via system player
            Intent sysIntent = new Intent(Intent.ACTION_VIEW);
            if (url.toLowerCase().endsWith(".mov")) {
                sysIntent.setDataAndType(uri, "video/quicktime");
            } else {
                sysIntent.setDataAndType(uri, "video/*");
            }
            sysIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return shareWithChooser(context, sysIntent);
        }
    }

    public static boolean openAudio(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent("com.belrazo.binder.player.action.VIEW");
        intent.setPackage(context.getPackageName());
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // check whether the in-app player can resolve this intent
        if (hasResolvableActivity(context, intent)) {
            context.startActivity(intent);
            return true;
        } else {
            // open via system player
            Intent sysIntent = new Intent(Intent.ACTION_VIEW);
            sysIntent.setDataAndType(uri, "audio/*");
            sysIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return shareWithChooser(context, sysIntent);
        }
    }
}
