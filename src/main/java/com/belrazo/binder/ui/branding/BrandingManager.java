/*
 * Resolves organization branding for the UI: colors, tinting color filters, a colored check-mark
 * icon, and custom words that replace {{...}} placeholders in text. loadConfig reads feature flags
 * and resource defaults and restores wording maps saved by earlier sessions. initSettings then
 * creates the org config and parses its wording values. Every color getter follows one path: read
 * the org setting unless offline branding is on or no config exists, use the resource default when
 * the value is empty, keep the last cached value when it is unparseable, and rebuild the derived
 * object only when the resolved color changes. invalidate resets the config and marks the wording
 * dirty, so the next applyWording reparses it.
 */
package com.belrazo.binder.ui.branding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.OrgConfig;
import com.belrazo.binder.model.service.OrgConfigImpl;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.branding.util.BrandingColorUtil;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage OrgSettings and retrieve customized labels(name/wording)
 */
public class BrandingManager {
    private static final String TAG = BrandingManager.class.getSimpleName();

    /**
     * Single shared instance created lazily by getInstance; all callers share the caches and maps
     * below.
     */
    private static BrandingManager instance;
    // default org setting strings
    private String brandName;
    /**
     * Key into the four wording maps when applyWording substitutes placeholders; set by
     * loadLabels.
     */
    private String language;
    private String binderWord;
    private String bindersWord;
    private String meetWord;
    private String meetingWord;

    /**
     * Custom words keyed by the language keys of the org JSON, filled from saved prefs and from
     * org settings; a missing language falls back to the resource word.
     */
    private Map<String, String> binderWordings;
    private Map<String, String> bindersWordings;
    private Map<String, String> meetWordings;
    private Map<String, String> meetingWordings;

    /**
     * Set by invalidate so that the next applyWording meeting a placeholder reloads the wordings
     * first.
     */
    private boolean wordingDirty;

    private OrgConfig settings;

    private ColorFilter defaultColorFilter;

    /**
     * Last resolved color per getter, starting at 0; the getters return these, so an unparseable
     * setting keeps the previous color.
     */
    private int cachedBrandingColor;
    private int cachedBrandingFgColor;
    private int cachedMeetColor;
    private int cachedMeetFgColor;
    private int cachedNavBgColor;
    private int cachedNavFgColor;

    /**
     * Filter getters keep their own last colors, separate from the plain color getters, so calling
     * a color getter never stops the matching filter from being rebuilt.
     */
    private int cachedBrandingFilterColor;
    private int cachedBrandingFgFilterColor;
    private int cachedLightBrandingFilterColor;
    private int cachedFavoriteFilterColor;
    private int cachedMeetFilterColor;
    private int cachedMeetFgFilterColor;
    private int cachedNavFgFilterColor;
    private int cachedIconColor;

    /**
     * Each is built by its getter only when its color changes, and stays null until that getter
     * first builds it.
     */
    private ColorFilter brandingColorFilter;
    private ColorFilter brandingFgColorFilter;
    private ColorFilter lightBrandingColorFilter;
    private ColorFilter meetColorFilter;
    private ColorFilter meetFgColorFilter;
    private ColorFilter navFgColorFilter;
    private ColorFilter favoriteColorFilter;

    private int defaultBrandingColor;
    private int defaultBrandingFgColor;
    private int defaultMeetColor;
    private int defaultMeetFgColor;
    private int defaultFavoriteColor;
    private int defaultNavBgColor;
    private int defaultNavFgColor;

    /**
     * Feature-flag default for nav bar customization, used as the fallback when the org setting is
     * read.
     */
    private boolean navbarCustomizable;

    /**
     * Raw JSON last parsed for each wording; an identical value on a later load skips reparsing.
     */
    private String lastBinderWording;
    private String lastBindersWording;
    private String lastMeetWording;
    private String lastMeetingWording;

    /**
     * When true, every color getter and wording loader skips the org settings and uses resource
     * defaults, with wording maps coming only from saved prefs.
     */
    private boolean offlineBrandingEnabled;
    private Drawable brandingIcon;

    private BrandingManager() {
        // The multiply term 0xFF000000 zeroes each RGB channel (its alpha is ignored) and the add
        // term 0x888888 is then added, so any pixel drawn through it becomes mid-gray with its own
        // alpha kept; the other filters use the same multiply term with their color as the add
        // term.
        defaultColorFilter = new LightingColorFilter(0xFF000000, 0x888888);
        binderWordings = new HashMap<>();
        bindersWordings = new HashMap<>();
        meetWordings = new HashMap<>();
        meetingWordings = new HashMap<>();
    }

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * check inside the lock keeps two racing first callers from each creating one.
     */
    public static BrandingManager getInstance() {
        if (instance == null) {
            synchronized (BrandingManager.class) {
                if (instance == null) {
                    instance = new BrandingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Should run before the getters and applyWording, since it sets the offline flag, the defaults
     * that empty settings fall back to, and the language and brand name used in substitution.
     */
    public void loadConfig() {
        offlineBrandingEnabled =
                FeatureFlags.getInstance().isEnabled(R.bool.enable_offline_branding);
        navbarCustomizable =
                FeatureFlags.getInstance().isEnabled(R.bool.enable_navbar_customize);

        defaultBrandingColor = BinderAppDelegate.getColor(R.color.mxColorPrimary);
        defaultBrandingFgColor = BinderAppDelegate.getColor(R.color.mxCommon8);
        defaultMeetColor = BinderAppDelegate.getColor(R.color.mxColorMeet);
        defaultMeetFgColor = BinderAppDelegate.getColor(R.color.mxCommon8);
        defaultFavoriteColor = BinderAppDelegate.getColor(R.color.mxColorFavorite);

        defaultNavBgColor = BinderAppDelegate.getColor(R.color.mxColorNavBg);
        defaultNavFgColor = BinderAppDelegate.getColor(R.color.mxColorNavFg);

        // default wording
        loadLabels();
        // Restores wordings saved earlier so applyWording can substitute them before org settings
        // are parsed.
        loadWordingPrefs();
    }

    /**
     * Replaces any previous config object; loadWordings then parses its W_ values and saves the
     * resulting maps locally.
     */
    public void initSettings() {
        settings = new OrgConfigImpl();
        loadWordings();
    }

    private void loadWordingPrefs() {
        loadWordingMap("PREF_KEY_WORDING_BINDER", binderWordings);
        loadWordingMap("PREF_KEY_WORDING_BINDERS", bindersWordings);
        loadWordingMap("PREF_KEY_WORDING_MEET", meetWordings);
        loadWordingMap("PREF_KEY_WORDING_MEETING", meetingWordings);
    }

    /**
     * Entries are merged into the map without clearing it; for example a saved {"en":"Workspace"}
     * puts en to Workspace. A null map or empty pref changes nothing, and malformed JSON is only
     * logged.
     */
    private void loadWordingMap(String pref, Map<String, String> wordings) {
        if (wordings == null) {
            return;
        }
        String prefValue = BinderAppDelegate.getInstance().readOrgBrandingFromLocal(pref);
        if (!TextUtils.isEmpty(prefValue)) {
            try {
                JSONObject jsonObject = new JSONObject(prefValue);
                if (jsonObject != null) {
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        wordings.put(key, jsonObject.getString(key));
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "readWording error for key {}", pref, e);
            }
        }
    }

    /**
     * brandName must be non-null before applyWording substitutes it, because String.replace throws
     * on a null replacement.
     */
    public void loadLabels() {
        // default name
        brandName = BinderAppDelegate.getAppName();
        language = BinderAppDelegate.getLanguage();
        binderWord = BinderAppDelegate.getString(R.string._Binder_);
        bindersWord = BinderAppDelegate.getString(R.string._Binders_);
        meetWord = BinderAppDelegate.getString(R.string._Meet_);
        meetingWord = BinderAppDelegate.getString(R.string._Meeting_);
    }

    /**
     * Only this getter saves its color locally, and only when it changes. Example: setting
     * "#3366FF" parses to 0xFF3366FF; if the cache differs it is replaced and stored as the
     * decimal string "-13408513".
     */
    public int getBrandingColor() {
        String color = null;
        if (!offlineBrandingEnabled && settings != null) {
            color = settings.getString("B_Branding_Color", "");
        }
        Log.d(TAG, "getBrandingColor(), tag value: {}", color);

        int newColor;
        // Empty covers both a blank setting and the offline or no-settings case, where color stays
        // null.
        if (TextUtils.isEmpty(color)) {
            newColor = defaultBrandingColor;
        } else {
            // Passing the current cache as fallback makes a malformed value keep the previous
            // color instead of resetting to the default.
            newColor = parseColorOr(color, cachedBrandingColor);
        }

        if (newColor != cachedBrandingColor) {
            cachedBrandingColor = newColor;
            BinderAppDelegate.getInstance().writeOrgBrandingToLocal(
                    "PREF_KEY_BRANDING_COLOR", String.valueOf(newColor));
        }
        return cachedBrandingColor;
    }

    /**
     * Resolves like getBrandingColor from B_Branding_FgColor, but the result is not saved locally.
     */
    public int getBrandingForegroundColor() {
        String color = null;
        if (!offlineBrandingEnabled && settings != null) {
            color = settings.getString("B_Branding_FgColor", "");
        }
        Log.d(TAG, "getBrandingForegroundColor(), tag value: {}", color);

        int newColor;
        if (TextUtils.isEmpty(color)) {
            newColor = defaultBrandingFgColor;
        } else {
            newColor = parseColorOr(color, cachedBrandingFgColor);
        }

        if (newColor != cachedBrandingFgColor) {
            cachedBrandingFgColor = newColor;
        }
        return cachedBrandingFgColor;
    }

    /**
     * Resolves like getBrandingColor from B_Meet_Color, without saving locally.
     */
    public int getMeetColor() {
        String color = null;
        if (!offlineBrandingEnabled && settings != null) {
            color = settings.getString("B_Meet_Color", "");
        }
        Log.d(TAG, "getMeetColor(), tag value: {}", color);

        int newColor;
        if (TextUtils.isEmpty(color)) {
            newColor = defaultMeetColor;
        } else {
            newColor = parseColorOr(color, cachedMeetColor);
        }

        if (newColor != cachedMeetColor) {
            cachedMeetColor = newColor;
        }
        return cachedMeetColor;
    }

    /**
     * Resolves from B_Meet_FgColor; its default is the same resource color as the branding
     * foreground default.
     */
    public int getMeetForegroundColor() {
        String color = null;
        if (!offlineBrandingEnabled && settings != null) {
            color = settings.getString("B_Meet_FgColor", "");
        }
        Log.d(TAG, "getMeetForegroundColor(), tag value: {}", color);

        int newColor;
        if (TextUtils.isEmpty(color)) {
            newColor = defaultMeetFgColor;
        } else {
            newColor = parseColorOr(color, cachedMeetFgColor);
        }

        if (newColor != cachedMeetFgColor) {
            cachedMeetFgColor = newColor;
        }
        return cachedMeetFgColor;
    }

    /**
     * The flag is passed as the fallback string "1" or "0". Example: flag false and setting "1"
     * gives true; "0" or any other string gives false. Offline or without settings, the flag alone
     * decides.
     */
    public boolean isNavbarCustomized() {
        boolean customized = navbarCustomizable;
        if (!offlineBrandingEnabled && settings != null) {
            String value = settings.getString("B_Mobile_Customize_NavBar",
                    customized ? "1" : "0");
            Log.d(TAG, "Customize tag value: {}", value);
            customized = "1".equals(value);
        }
        return customized;
    }

    public int getNavBgColor() {
        String color = null;
        if (!offlineBrandingEnabled && settings != null) {
            color = settings.getString("B_Mobile_NavBar_BgColor", "");
        }
        Log.d(TAG, "getNavBgColor(), tag value: {}", color);

        int newColor;
        // When not customized, any nav background setting read above is ignored.
        if (!isNavbarCustomized()) {
            newColor = defaultNavBgColor;
        } else {
            if (TextUtils.isEmpty(color)) {
                // Customized without its own background color, the nav bar takes the branding
                // color, and that call may also save it locally.
                newColor = getBrandingColor();
            } else {
                newColor = parseColorOr(color, cachedNavBgColor);
            }
        }

        if (newColor != cachedNavBgColor) {
            cachedNavBgColor = newColor;
        }
        return cachedNavBgColor;
    }

    public int getNavFgColor() {
        String color = null;
        if (!offlineBrandingEnabled && settings != null) {
            color = settings.getString("B_Mobile_NavBar_FgColor", "");
        }
        Log.d(TAG, "getNavFgColor(), tag value: {}", color);

        int newColor;
        if (!isNavbarCustomized()) {
            newColor = defaultNavFgColor;
        } else {
            if (TextUtils.isEmpty(color)) {
                // Customized without its own foreground color, the nav bar takes the branding
                // foreground color.
                newColor = getBrandingForegroundColor();
            } else {
                newColor = parseColorOr(color, cachedNavFgColor);
            }
        }

        if (newColor != cachedNavFgColor) {
            cachedNavFgColor = newColor;
        }
        return cachedNavFgColor;
    }

    /**
     * Reads the same B_Branding_Color setting as getBrandingColor but compares against its own
     * cache. Example: "#3366FF" yields LightingColorFilter(0xFF000000, 0xFF3366FF), which turns
     * every drawn pixel's RGB into 0x3366FF while keeping its alpha.
     */
    public ColorFilter getBrandingColorFilter() {
        String color = null;
        if (!offlineBrandingEnabled && settings != null) {
            color = settings.getString("B_Branding_Color", "");
        }
        Log.d(TAG, "getBrandingColorFilter(), tag value: {}", color);

        int newColor;
        if (TextUtils.isEmpty(color)) {
            newColor = defaultBrandingColor;
        } else {
            newColor = parseColorOr(color, cachedBrandingFilterColor);
        }

        if (newColor != cachedBrandingFilterColor) {
            cachedBrandingFilterColor = newColor;
            brandingColorFilter = new LightingColorFilter(0xFF000000, newColor);
        }
        return brandingColorFilter;
    }

    public ColorFilter getBrandingForegroundColorFilter() {
        String color = null;
        if (!offlineBrandingEnabled && settings != null) {
            color = settings.getString("B_Branding_FgColor", "");
        }
        Log.d(TAG, "getBrandingForegroundColor(), tag value: {}", color);

        int newColor;
        if (TextUtils.isEmpty(color)) {
            newColor = defaultBrandingFgColor;
        } else {
            newColor = parseColorOr(color, cachedBrandingFgFilterColor);
        }

        if (newColor != cachedBrandingFgFilterColor) {
            cachedBrandingFgFilterColor = newColor;
            brandingFgColorFilter = new LightingColorFilter(0xFF000000, newColor);
        }
        return brandingFgColorFilter;
    }

    /**
     * The cache holds the unlightened color, so change detection compares raw settings, while the
     * filter uses the color returned by lightenColor with factor 0.7.
     */
    public ColorFilter getLightBrandingColorFilter() {
        String color = null;
        if (!offlineBrandingEnabled && settings != null) {
            color = settings.getString("B_Branding_Color", "");
        }
        Log.d(TAG, "getLightBrandingColorFilter(), tag value: {}", color);

        int newColor;
        if (TextUtils.isEmpty(color)) {
            newColor = defaultBrandingColor;
        } else {
            newColor = parseColorOr(color, cachedLightBrandingFilterColor);
        }

        if (newColor != cachedLightBrandingFilterColor) {
            cachedLightBrandingFilterColor = newColor;
            newColor = BrandingColorUtil.lightenColor(newColor, 0.7f);
            lightBrandingColorFilter = new LightingColorFilter(0xFF000000, newColor);
        }
        return lightBrandingColorFilter;
    }

    /**
     * Fixed gray filter built in the constructor and never rebuilt.
     */
    public ColorFilter getDefaultColorFilter() {
        return defaultColorFilter;
    }

    /**
     * Same path as the other filters, with the favorite resource color as default.
     */
    public ColorFilter getFavoriteColorFilter() {
        String color = null;
        if (!offlineBrandingEnabled && settings != null) {
            color = settings.getString("B_Favorite_Color", "");
        }
        Log.d(TAG, "getFavoriteColorFilter(), tag value: {}", color);

        int newColor;
        if (TextUtils.isEmpty(color)) {
            newColor = defaultFavoriteColor;
        } else {
            newColor = parseColorOr(color, cachedFavoriteFilterColor);
        }

        if (newColor != cachedFavoriteFilterColor) {
            cachedFavoriteFilterColor = newColor;
            favoriteColorFilter = new LightingColorFilter(0xFF000000, newColor);
        }
        return favoriteColorFilter;
    }

    public ColorFilter getMeetColorFilter() {
        String color = null;
        if (!offlineBrandingEnabled && settings != null) {
            color = settings.getString("B_Meet_Color", "");
        }
        Log.d(TAG, "getMeetColorFilter(), tag value: {}", color);
        int newColor;
        if (TextUtils.isEmpty(color)) {
            newColor = defaultMeetColor;
        } else {
            newColor = parseColorOr(color, cachedMeetFilterColor);
        }

        if (newColor != cachedMeetFilterColor) {
            cachedMeetFilterColor = newColor;
            meetColorFilter = new LightingColorFilter(0xFF000000, newColor);
        }
        return meetColorFilter;
    }

    public ColorFilter getMeetForegroundColorFilter() {
        String color = null;
        if (!offlineBrandingEnabled && settings != null) {
            color = settings.getString("B_Meet_FgColor", "");
        }
        Log.d(TAG, "getMeetForegroundColorFilter(), tag value: {}", color);
        int newColor;
        if (TextUtils.isEmpty(color)) {
            newColor = defaultMeetFgColor;
        } else {
            newColor = parseColorOr(color, cachedMeetFgFilterColor);
        }

        if (newColor != cachedMeetFgFilterColor) {
            cachedMeetFgFilterColor = newColor;
            meetFgColorFilter = new LightingColorFilter(0xFF000000, newColor);
        }
        return meetFgColorFilter;
    }

    /**
     * Returns null when the nav bar is not customized, so callers must handle null; otherwise it
     * resolves like getNavFgColor with its own cache.
     */
    public ColorFilter getNavFgColorFilter() {
        if (!isNavbarCustomized()) {
            return null;
        }
        String color = null;
        if (!offlineBrandingEnabled && settings != null) {
            color = settings.getString("B_Mobile_NavBar_FgColor", "");
        }
        Log.d(TAG, "getNavFgColor(), tag value: {}", color);

        int newColor;
        if (!isNavbarCustomized()) {
            newColor = defaultNavFgColor;
        } else {
            if (TextUtils.isEmpty(color)) {
                newColor = getBrandingForegroundColor();
            } else {
                newColor = parseColorOr(color, cachedNavFgFilterColor);
            }
        }

        if (newColor != cachedNavFgFilterColor) {
            cachedNavFgFilterColor = newColor;
            navFgColorFilter = new LightingColorFilter(0xFF000000, newColor);
        }
        return navFgColorFilter;
    }

    /**
     * The icon is cached and redrawn only when the branding color changes. Coordinates are in an
     * 88-unit square scaled by half the density value; a value of 3.0 gives scale 1.5, a 132 by
     * 132 pixel bitmap, center 66 and radius 31.5.
     */
    public Drawable getBrandingIcon() {
        String color = null;
        if (!offlineBrandingEnabled && settings != null) {
            color = settings.getString("B_Branding_Color", "");
        }
        Log.d(TAG, "getBrandingColor(), tag value: {}", color);

        int newColor;
        if (TextUtils.isEmpty(color)) {
            newColor = defaultBrandingColor;
        } else {
            newColor = parseColorOr(color, cachedIconColor);
        }

        if (newColor != cachedIconColor) {
            cachedIconColor = newColor;

            float density = UiUtils2.getDisplayDensity(BinderAppDelegate.getAppContext()) / 2.0f;
            Bitmap icon =
                    Bitmap.createBitmap((int) (88f * density), (int) (88f * density),
                            Bitmap.Config.ARGB_8888);
            // Transparent background, so only the circle and check mark show.
            icon.eraseColor(0);
            Canvas canvas = new Canvas(icon);

            int center = (int) (44f * density);
            float radius = 21f * density;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3f * density);
            paint.setColor(0xFFFFFFFF);
            // White ring drawn first with a 3-unit stroke centered on radius 21, spanning 19.5 to
            // 22.5 units.
            canvas.drawCircle(center, center, radius, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(newColor);
            // The fill covers the inner half of the ring, leaving a 1.5-unit white outline around
            // the branding color.
            canvas.drawCircle(center, center, radius, paint);

            // check mark
            paint.setStyle(Paint.Style.STROKE);
            // Two white strokes form the check mark: down from (34,42) to (44,53), then up to
            // (58,31) in unscaled units, with the round caps and joins set above smoothing the
            // corner.
            paint.setStrokeWidth(3f * density);
            paint.setColor(0xFFFFFFFF);
            float start_x = 34f * density;
            float start_y = 42f * density;
            float middle_x = 44f * density;
            float middle_y = 53f * density;
            float end_x = 58f * density;
            float end_y = 31f * density;
            canvas.drawLine(start_x, start_y, middle_x, middle_y, paint);
            canvas.drawLine(middle_x, middle_y, end_x, end_y, paint);

            brandingIcon = new BitmapDrawable(BinderAppDelegate.getAppContext().getResources(), icon);
        }

        return brandingIcon;
    }

    /**
     * str must be non-null; text without "{{" is returned unchanged without touching the maps.
     * Example: language "fr" with binderWordings {"fr":"Dossier"} turns "Open {{Binder}}" into
     * "Open Dossier"; without an "fr" entry the resource word is used.
     */
    public String applyWording(String str) {
        if (str.indexOf("{{") > -1) {
            if (wordingDirty) {
                loadWordings();
                wordingDirty = false;
            }

            // "{{Binder}}" cannot match inside "{{Binders}}" because the closing braces follow a
            // different letter, so the order of these replacements does not matter.
            str = str.replace("{{Binder}}", binderWordings.containsKey(language) ?
                    binderWordings.get(language) : binderWord);
            str = str.replace("{{Binders}}", bindersWordings.containsKey(language) ?
                    bindersWordings.get(language) : bindersWord);
            str = str.replace("{{Meet}}", meetWordings.containsKey(language) ?
                    meetWordings.get(language) : meetWord);
            str = str.replace("{{Meeting}}", meetingWordings.containsKey(language) ?
                    meetingWordings.get(language) : meetingWord);

            // brand name
            str = str.replace("{{Belrazo}}", brandName);
        }
        return str;
    }

    /**
     * Clearing the last raw values forces the next load to reparse even an unchanged setting, and
     * wordingDirty defers that load to the next applyWording with a placeholder. Until then the
     * maps are empty and resource words are used; locally saved wordings are not removed.
     */
    public void invalidate() {
        if (settings != null) {
            settings.reset();
        }

        binderWordings.clear();
        bindersWordings.clear();
        meetWordings.clear();
        meetingWordings.clear();
        lastBinderWording = null;
        lastBindersWording = null;
        lastMeetWording = null;
        lastMeetingWording = null;
        wordingDirty = true;
    }

    /**
     * Example: W_Binder {"en":"Workspace","fr":"Espace"} fills en to Workspace and fr to Espace.
     * The raw value is remembered before parsing, so a malformed value is not retried until it
     * changes or invalidate runs; since the JSONObject constructor throws before any put, the map
     * is then left empty.
     */
    private void loadBinderWording() {
        // load custom binder word
        String wording = null;
        if (!offlineBrandingEnabled && settings != null) {
            wording = settings.getString("W_Binder", "");
        }
        Log.d(TAG, "loadBinderWording(), tag value: {}", wording);

        if (!TextUtils.isEmpty(wording) && !TextUtils.equals(wording, lastBinderWording)) {
            lastBinderWording = wording;
            binderWordings.clear();
            try {
                JSONObject json = new JSONObject(wording);
                Iterator<String> lanKeys = json.keys();
                if (lanKeys != null) {
                    while (lanKeys.hasNext()) {
                        String lan = lanKeys.next();
                        binderWordings.put(lan, json.optString(lan));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Saving runs on every load while the map has entries, even when unchanged, so entries
        // restored from prefs are written back when the setting is empty; an empty map leaves the
        // stored pref as it is.
        if (!binderWordings.isEmpty()) {
            JSONObject wordingObject = new JSONObject(binderWordings);
            BinderAppDelegate.getInstance().writeOrgBrandingToLocal(
                    "PREF_KEY_WORDING_BINDER", wordingObject.toString());
        }
    }

    /**
     * Same steps as loadBinderWording for W_Binders, saved under PREF_KEY_WORDING_BINDERS.
     */
    private void loadBindersWording() {
        // load custom binders word
        String wording = null;
        if (!offlineBrandingEnabled && settings != null) {
            wording = settings.getString("W_Binders", "");
        }
        Log.d(TAG, "loadBindersWording(), tag value: {}", wording);

        if (!TextUtils.isEmpty(wording) && !TextUtils.equals(wording, lastBindersWording)) {
            lastBindersWording = wording;
            bindersWordings.clear();
            try {
                JSONObject json = new JSONObject(wording);
                Iterator<String> lanKeys = json.keys();
                if (lanKeys != null) {
                    while (lanKeys.hasNext()) {
                        String lan = lanKeys.next();
                        bindersWordings.put(lan, json.optString(lan));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!bindersWordings.isEmpty()) {
            JSONObject wordingObject = new JSONObject(bindersWordings);
            BinderAppDelegate.getInstance().writeOrgBrandingToLocal(
                    "PREF_KEY_WORDING_BINDERS", wordingObject.toString());
        }
    }

    /**
     * Same steps as loadBinderWording for W_Meet, saved under PREF_KEY_WORDING_MEET.
     */
    private void loadMeetWording() {
        String wording = null;
        if (!offlineBrandingEnabled && settings != null) {
            wording = settings.getString("W_Meet", "");
        }
        Log.d(TAG, "loadMeetWording(), tag value: {}", wording);

        if (!TextUtils.isEmpty(wording) && !TextUtils.equals(wording, lastMeetWording)) {
            lastMeetWording = wording;
            meetWordings.clear();
            try {
                JSONObject json = new JSONObject(wording);
                Iterator<String> lanKeys = json.keys();
                if (lanKeys != null) {
                    while (lanKeys.hasNext()) {
                        String lan = lanKeys.next();
                        meetWordings.put(lan, json.optString(lan));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!meetWordings.isEmpty()) {
            JSONObject wordingObject = new JSONObject(meetWordings);
            BinderAppDelegate.getInstance().writeOrgBrandingToLocal(
                    "PREF_KEY_WORDING_MEET", wordingObject.toString());
        }
    }

    /**
     * Same steps as loadBinderWording for W_Meeting, saved under PREF_KEY_WORDING_MEETING.
     */
    private void loadMeetingWording() {
        // load custom meeting word
        String wording = null;
        if (!offlineBrandingEnabled && settings != null) {
            wording = settings.getString("W_Meeting", "");
        }
        Log.d(TAG, "loadMeetingWording(), tag value: {}", wording);

        if (!TextUtils.isEmpty(wording) && !TextUtils.equals(wording, lastMeetingWording)) {
            lastMeetingWording = wording;
            meetingWordings.clear();
            try {
                JSONObject json = new JSONObject(wording);
                Iterator<String> lanKeys = json.keys();
                if (lanKeys != null) {
                    while (lanKeys.hasNext()) {
                        String lan = lanKeys.next();
                        meetingWordings.put(lan, json.optString(lan));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!meetingWordings.isEmpty()) {
            JSONObject wordingObject = new JSONObject(meetingWordings);
            BinderAppDelegate.getInstance().writeOrgBrandingToLocal(
                    "PREF_KEY_WORDING_MEETING", wordingObject.toString());
        }
    }

    /**
     * The four loaders share no state, so their order does not affect the result.
     */
    private void loadWordings() {
        // Binder -> {{Binder}}
        // Binders -> {{Binders}}
        // Meet -> {{Meet}}
        // Meeting -> {{Meeting}}
        loadBinderWording();
        loadBindersWording();
        loadMeetWording();
        loadMeetingWording();
    }

    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB and some color names; a three-digit value like
     * "#F00" throws IllegalArgumentException, so the given fallback is returned and the error is
     * logged.
     */
    private int parseColorOr(String color, int defaultColor) {
        int newColor = defaultColor;
        try {
            newColor = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "parseColor: unknownColor {}", color, e);
        }
        return newColor;
    }
}
