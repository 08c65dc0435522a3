/*
 * Builds the ordered list of add-page entries shown by an AddItemView and keeps it in step with
 * the "ids" string in the "apps" preferences. attachView turns the option mask and feature gates
 * into a set of enabled entry ids. It then orders them by the stored ids and appends enabled
 * entries that are not stored. When nothing is stored yet, it writes the enabled set as the new
 * default instead. bindModel must run first, since it sets requestFrom and registers the
 * preference listener that destroy removes; later changes to "ids" edit the same entries list in
 * onSharedPreferenceChanged and show it again.
 */
package com.belrazo.binder.ui.appmenu;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.MainComponentProvider;
import com.belrazo.binder.ui.contacts2.ContactTabs;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.vo.StatusItem;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
public class AddItemPresenter implements SharedPreferences.OnSharedPreferenceChangeListener, FileImportPresenter {

    private static final String TAG = AddItemPresenter.class.getSimpleName();

    // Maps entry ids to the ids stored in the "ids" preference.
    static SparseArray<Integer> sortIdMap = new SparseArray<>();

    static {
        sortIdMap.put(-1, -1);
        sortIdMap.put(0, 3);
        sortIdMap.put(1, 4);
        sortIdMap.put(2, 2);
        sortIdMap.put(3, 1);
        sortIdMap.put(4, 0);
        sortIdMap.put(5, 12);
        sortIdMap.put(6, 7);
        sortIdMap.put(7, 5);
        sortIdMap.put(8, 6);
        sortIdMap.put(9, 8);
        sortIdMap.put(10, 11);
        sortIdMap.put(11, 9);
    }

    private Context context;
    /**
     * Entries in display order, rebuilt by attachView and edited in place by
     * onSharedPreferenceChanged; the view is handed this same list.
     */
    private List<StatusItem> entries;
    /**
     * Null after detachView; the preference listener redraws only while it is set.
     */
    private AddItemView view;
    /**
     * Set by bindModel; "CHAT" is the only value compared, and it decides whether entry 5 can
     * appear.
     */
    private String requestFrom;

    public AddItemPresenter(Context context) {
        this.context = context;
        this.entries = new ArrayList<StatusItem>();
    }

    @Override
    public void bindModel(String data) {
        requestFrom = data;

        SharedPreferences pref = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        if (pref != null) {
            // Registering here means every later commit of "ids", including the default written by
            // attachView, reaches onSharedPreferenceChanged.
            pref.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void destroy() {
        SharedPreferences pref = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        if (pref != null) {
            pref.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void attachView(AddItemView view) {
        this.view = view;

        // Cleared first so a repeated attach rebuilds the list instead of appending to it.
        entries.clear();
        int mask2 = FeatureFlags.getInstance().getAddPageOptionMask();
        // Each key is an entry id and its value says whether the option mask allows it; keys never
        // put read as false. Example: a mask of 0x0A has bits 2 and 8 set, enabling entries 0 and
        // 4, while entry 2 is always on.
        SparseBooleanArray features = new SparseBooleanArray();
        // Entry 5 exists only when to-do is visible, and is enabled only for a chat request.
        if (FeatureFlags.getInstance().isTodoVisible()) {
            features.put(5, TextUtils.equals(requestFrom, "CHAT"));
        }
        features.put(4, (mask2 & 8) != 0);
        features.put(3, (mask2 & 1) != 0);
        features.put(2, true);
        features.put(0, (mask2 & 2) != 0);
        features.put(1, (mask2 & 4) != 0);
        features.put(7, (mask2 & 0x2000) != 0);
        // Entries 8 and 6 are considered only when their resource flags are on; otherwise they
        // stay absent and read as false.
        if (com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.file_import_entry_desktop)) {
            features.put(8, (mask2 & 0x10) != 0);
        }
        if (com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.file_import_entry_location)) {
            features.put(6, (mask2 & 0x4000) != 0);
        }
        // Entry 9 needs both copy/move and chat import to be allowed before its mask bit counts.
        if (FeatureFlags.getInstance().isCopyMoveToOtherBinderAllowed() && FeatureChecks.isImportFromOtherChatAllowed()) {
            features.put(9, (mask2 & 0x20) != 0);
        }

        MainComponentProvider appFactory = BinderAppDelegate.getInstance().getPushFactory();
        if (appFactory != null) {
            ContactTabs provider = appFactory.getFileImportProvider();
            if (provider != null) {
                List<StatusItem> extensions = provider.getItems();
                if (extensions != null) {
                    // Entries 10 and 11 appear only when the file import provider lists items with
                    // those status ids; other provider items are ignored here.
                    for (StatusItem item : extensions) {
                        int statusId = item.getStatusId();
                        switch (statusId) {
                            case 10:
                                features.put(10, (mask2 & 0x800) != 0);
                                break;
                            case 11:
                                features.put(11, (mask2 & 0x200) != 0);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }

        SharedPreferences pref = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        if (pref != null) {
            String content = pref.getString("ids", "");
            if (StringUtils.isNotEmpty(content)) {
                // split drops trailing empty strings, so "4;3;" gives two ids; a non-numeric part
                // makes Integer.valueOf throw NumberFormatException.
                String[] arrIds = content.split(";");
                List<Integer> intIds = new ArrayList<>(arrIds.length);
                for (String strId : arrIds) {
                    int id = Integer.valueOf(strId);
                    intIds.add(id);
                    int index = sortIdMap.indexOfValue(id);
                    // A stored id missing from the map falls back to index 0, whose key -1 is
                    // never put in features, so it is skipped. Example: stored 4 gives index 2,
                    // entry 1, kept when mask bit 4 is set.
                    if (index == -1) {
                        index = 0;
                    }
                    int sortId = sortIdMap.keyAt(index);
                    if (features.get(sortId)) {
                        // isFeatureSupported receives the stored id, not the entry id.
                        if (isFeatureSupported(id)) {
                            // Stored order becomes display order; these entries get the false
                            // flag.
                            entries.add(new StatusItem(sortId, false));
                        }
                    }
                }

                // Enabled entries not named in the stored string are appended in key order with
                // the true flag; the -1 key is excluded by the value check.
                for (int i = 0; i < sortIdMap.size(); i++) {
                    int sortId = sortIdMap.keyAt(i);
                    int value = sortIdMap.valueAt(i);
                    if (features.get(sortId) && value != -1 && !intIds.contains(value)) {
                        if (isFeatureSupported(value)) {
                            entries.add(new StatusItem(sortId, true));
                        }
                    }
                }
            } else {
                // Nothing stored yet: every enabled, supported entry is listed in key order and
                // its stored id written as the default. Example: with only entry 2 enabled the
                // string becomes "2;".
                StringBuffer ids = new StringBuffer();
                for (int i = 0; i < features.size(); i++) {
                    if (features.valueAt(i)) {
                        if (isFeatureSupported(sortIdMap.get(features.keyAt(i)))) {
                            entries.add(new StatusItem(features.keyAt(i), false));
                            ids.append(sortIdMap.get(features.keyAt(i)));
                            ids.append(";");
                        }
                    }
                }
                Log.d(TAG, "onViewCreate(), ids={}", ids);
                // Nothing is written when no entry qualifies, so the next attach takes this branch
                // again.
                if (ids.length() > 0) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("ids", ids.toString());
                    // commit writes synchronously and also notifies this presenter's own listener.
                    editor.commit();
                }
            }
        }

        // The DEFAULT entry always goes last, and only when the more option is enabled and a more
        // listener exists or its resource flag is on.
        if (FeatureFlags.getInstance().isMoreEnabled() && (MeetUiSettings.getMoreButtonClickListener() != null || (ChatClientImpl.getInstance().getChatSession() != null && ChatClientImpl.getInstance().getChatSession().getMoreFilesActionListener() != null) || com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.file_import_entry_more))) {
            this.entries.add(StatusItem.DEFAULT);
        }

        view.showItems(entries);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged(), key={}", key);
        // Only "ids" is handled; the list is edited in place, entries with status id 18 are always
        // kept, and the result is shown again.
        if ("ids".equals(key)) {
            String content = sharedPreferences.getString(key, "");
            if (StringUtils.isNotEmpty(content)) {
                String[] arrIds = content.split(";");
                if (arrIds != null) {
                    // Removes entries whose mapped stored id is absent from the new string; an
                    // entry id missing from sortIdMap maps to null and is removed.
                    Iterator<StatusItem> itor = entries.iterator();
                    while (itor.hasNext()) {
                        int id = itor.next().getStatusId();
                        if (id != 18) {
                            boolean found = false;
                            // The stored ids are sort ids; an entry's own id maps to its sort id.
                            for (String strId : arrIds) {
                                if (Integer.valueOf(strId).equals(sortIdMap.get(id))) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                itor.remove();
                            }
                        }
                    }
                    // Adds entries for stored ids that map to a key. Outside a chat request,
                    // entry 5 is skipped.
                    for (String strId : arrIds) {
                        int id = Integer.valueOf(strId);
                        if (!TextUtils.equals(requestFrom, "CHAT")) {
                            // sortIdMap.get(5) is 12, so a stored 12 is the id skipped here.
                            if (id == sortIdMap.get(5))
                                continue;
                        }
                        // Ids without a key are dropped; new items go to the end so surviving
                        // entries keep their order, and additions consult isFeatureSupported but
                        // not the option mask.
                        int index = sortIdMap.indexOfValue(id);
                        if (index != -1) {
                            int sortId = sortIdMap.keyAt(index);
                            StatusItem item = new StatusItem(sortId, false);
                            if (!entries.contains(item) && isFeatureSupported(id))
                                entries.add(item);
                        }
                    }
                }
            } else {
                // An empty string removes every entry except those with status id 18.
                Iterator<StatusItem> itor = entries.iterator();
                while (itor.hasNext()) {
                    if (itor.next().getStatusId() == 18) {
                        continue;
                    }
                    itor.remove();
                }
            }
            // Redraws only while a view is attached.
            if (view != null) {
                view.showItems(entries);
            }
        }
    }

    /**
     * Gates stored ids 0 to 8 by FeatureChecks and lets any other id pass. Example: entry 0 is
     * stored as 3, so isShareScreenAllowed decides it.
     */
    private boolean isFeatureSupported(int addFeatureId) {
        switch (addFeatureId) {
            case 0:
                return FeatureChecks.isVideoAllowed();
            case 1:
                return FeatureChecks.isVoiceIpAllowed();
            case 2:
                return FeatureChecks.isTelephonyAllowed();
            case 3:
                return FeatureChecks.isShareScreenAllowed();
            case 4:
                return FeatureChecks.isShareDocumentAllowed();
            case 5:
                return FeatureChecks.isMeetRecordingAllowed();
            case 6:
                return FeatureChecks.isFileImportFromDesktopAllowed();
            case 7:
                return FeatureChecks.isFileImportFromLocationAllowed();
            case 8:
                return FeatureChecks.isMeetFileImportAllowed();
            default:
                return true;
        }
    }
}
