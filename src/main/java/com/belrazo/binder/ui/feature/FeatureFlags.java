/*
 * Answers yes/no questions about which UI features to show, mostly by reading integer settings
 * from one shared OrgConfig, where any value other than 0 means on and a missing key counts as 1
 * (on). One lazily created instance holds that OrgConfig for the whole process, so every caller
 * sees the same settings, and refreshSettings() resets them in place. getAddPageOptionMask() turns
 * an optional JSON setting into a bit mask of add-page options, and a few getters mix in checks
 * from other classes instead of the config.
 */
package com.belrazo.binder.ui.feature;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.service.OrgConfig;
import com.belrazo.binder.model.service.OrgConfigImpl;
import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureFlags {
    private final static String TAG = FeatureFlags.class.getSimpleName();

    /**
     * volatile makes the double-checked locking in getInstance() work: a thread that sees a
     * non-null value also sees the fully constructed object.
     */
    private static volatile FeatureFlags instance;

    private OrgConfig settings;

    public static FeatureFlags getInstance() {
        if(instance == null) {
            synchronized (FeatureFlags.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if(instance == null)
                    instance = new FeatureFlags();
            }
        }
        return instance;
    }

    private FeatureFlags() {
        settings = new OrgConfigImpl();
    }

    /**
     * A forced-invisible flag from MeetUiSettings wins over the config; only when it is not set
     * does Show_App_Review decide, and a missing key means visible.
     */
    public boolean isAppReviewVisible() {
        return !MeetUiSettings.isAppReviewForceInvisible() ? settings
                .getInt("Show_App_Review", 1) != 0 : false;
    }

    public boolean isSendFeedbackVisible() {
        return settings.getInt("Show_Send_Feedback", 1) != 0;
    }

    public boolean isBinderOptionsVisible() {
        return settings.getInt("Show_Binder_Options", 1) != 0;
    }

    public boolean isBinderEmailVisible() {
        return settings.getInt("Show_Binder_Email_Address", 1) != 0;
    }

    public boolean isMeetNowVisible() {
        return settings.getInt("Show_Meet_Now", 1) != 0;
    }

    public boolean isScheduleMeetVisible() {
        return settings.getInt("Show_Schedule_Meet", 1) != 0;
    }

    public boolean isStartMeetFromBinderEnabled() {
        return settings.getInt("Start_Meet_From_Binder", 1) != 0;
    }

    public boolean isTodoVisible() {
        return settings.getInt("Show_Todo", 1) != 0;
    }

    public boolean isAddFileVisible() {
        return settings.getInt("Show_Add_File", 1) != 0;
    }

    /**
     * Starts with all 16 low bits set and clears one bit for each option whose JSON value is
     * exactly 0; an absent key or any other value leaves its bit set, and the bits 0x40, 0x80 and
     * 0x8000 are never cleared. Without branding, or with a null or empty string, the result stays
     * 0xFFFF. For example {"plusCamera":0,"plusBox":0} gives 0xFFFF & ~0x4 & ~0x100 = 0xFEFB.
     */
    public int getAddPageOptionMask() {
        int ret = 0xFFFF;
        if (settings.hasBranding()) {
            String addPageOptions = settings.getString("JSON_Android_Add_File_Options", null);
            Log.d(TAG, "getAddPageOptionMask(), json = {}", addPageOptions);
            if (!TextUtils.isEmpty(addPageOptions)) {
                try {
                    JSONObject object = new JSONObject(addPageOptions);
                    if (object.has("plusNewPage") && object.getInt("plusNewPage") == 0)
                        ret &= ~1;
                    if (object.has("plusBinderPage") && object.getInt("plusBinderPage") == 0)
                        ret &= ~0x20;
                    if (object.has("plusDesktopRemote") && object.getInt("plusDesktopRemote") == 0)
                        ret &= ~0x10;
                    if (object.has("plusGallery") && object.getInt("plusGallery") == 0)
                        ret &= ~2;
                    if (object.has("plusCamera") && object.getInt("plusCamera") == 0)
                        ret &= ~4;
                    if (object.has("plusWebClip") && object.getInt("plusWebClip") == 0)
                        ret &= ~0x2000;
                    if (object.has("plusWebDoc") && object.getInt("plusWebDoc") == 0)
                        ret &= ~8;
                    if (object.has("plusBox") && object.getInt("plusBox") == 0)
                        ret &= ~0x100;
                    if (object.has("plusDropbox") && object.getInt("plusDropbox") == 0)
                        ret &= ~0x200;
                    if (object.has("plusEvernote") && object.getInt("plusEvernote") == 0)
                        ret &= ~0x400;
                    if (object.has("plusGoogleDrive") && object.getInt("plusGoogleDrive") == 0)
                        ret &= ~0x800;
                    if (object.has("plusWebDAV") && object.getInt("plusWebDAV") == 0)
                        ret &= ~0x1000;
                    if (object.has("plusLocation") && object.getInt("plusLocation") == 0)
                        ret &= ~0x4000;
                } catch (JSONException e) {
                    // Unparseable JSON leaves the mask at 0xFFFF, but if getInt fails on a
                    // non-numeric value partway through, the bits cleared by the checks before it
                    // stay cleared.
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    public boolean isNoteWatermarkVisible() {
        return settings.getInt("Show_Note_Watermark", 1) != 0;
    }

    public boolean isPoweredByHidden() {
        return settings.isHideLogo();
    }

    public boolean isMeetAudioVisible() {
        return settings.getInt("Show_Meet_Audio", 1) != 0;
    }

    public boolean isMeetVideoVisible() {
        return settings.getInt("Show_Meet_Video", 1) != 0;
    }

    public boolean isMeetShareScreenVisible() {
        return settings.getInt("Show_Meet_Share_Screen", 1) != 0;
    }

    public boolean isMeetTelephonyEnabled() {
        return settings.getInt("Enable_Meet_Telephony", 1) != 0;
    }

    public boolean isMeetAudioAllowed() {
        return settings.getInt("Show_Meet_Audio", 1) != 0;
    }

    /**
     * Only checks that the Note_Watermark_Image setting is non-empty; a null or missing value
     * counts as not set.
     */
    public boolean isNoteWatermarkImageSet() {
        String imagePath = settings.getString("Note_Watermark_Image", null);

        if (TextUtils.isEmpty(imagePath)) {
            return false;
        } else {
            return true;
        }
    }

    public String getWatermarkPath() {
       return  settings.getWaterMarkPath();
    }

    public String getCoverPath() {
        return settings.getCoverPath();
    }

    /**
     * Both the resource flag read through the other FeatureFlags class and
     * FeatureChecks.isAutoStartVideoAllowed() must be true.
     */
    public boolean isMoreEnabled() {
        return  com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_more) &&
                FeatureChecks.isAutoStartVideoAllowed();
    }

    public boolean isPresenceIndicatorVisible() {
        return settings.getInt("Show_Presence_Indicator", 1) != 0;
    }

    /**
     * Unlike the show flags, the default of 1 here means auto-join of meet audio counts as
     * disabled when the key is missing.
     */
    public boolean isAutoJoinMeetAudioDisabled() {
        return settings.getInt("Disable_Auto_Join_Meet_Audio", 1) != 0;
    }

    public boolean isShareVisible() {
        return settings.getInt("Show_Share", 1) != 0;
    }

    public boolean isCopyMoveToOtherBinderAllowed() {
        return settings.getInt("Allow_CopyMove_AnotherBinder", 1) != 0;
    }

    /**
     * The getters keep no copies of their own, so after reset() every later call reads from the
     * same OrgConfig again.
     */
    public void refreshSettings() {
        if (settings != null) {
            settings.reset();
        }
    }
}
