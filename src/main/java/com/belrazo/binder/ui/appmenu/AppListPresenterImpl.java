/*
 * Builds the complete list of add-page options the option mask allows, switches on those named in
 * the "ids" preference, and shows them. saveEntries later writes the enabled ones back to that
 * preference. It shares the "apps" preference file and AddItemPresenter.sortIdMap with
 * AddItemPresenter, whose listener reacts to each commit. Entry ids are sortIdMap keys, and the
 * stored string holds their mapped values.
 */
package com.belrazo.binder.ui.appmenu;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.MainComponentProvider;
import com.belrazo.binder.ui.contacts2.ContactTabs;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.vo.StatusItem;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
public class AppListPresenterImpl implements AppListPresenter {

    private static final String TAG = AppListPresenterImpl.class.getSimpleName();
    private final Context context;
    private AppListView view;
    /**
     * Set by bindModel and used for the provider's extension items; attachView also reads a second
     * factory straight from BinderAppDelegate.
     */
    private MainComponentProvider appFactory;
    /**
     * Only "CHAT" is compared; it enables entry 5 and decides whether saveEntries keeps a stored
     * 5.
     */
    private String requestFrom;

    public AppListPresenterImpl(Context context, String uploadFrom) {
        this.context = context;
        this.requestFrom = uploadFrom;
    }

    @Override
    public void bindModel(MainComponentProvider data) {
        this.appFactory = data;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void attachView(AppListView view) {
        this.view = view;

        int mask2 = FeatureFlags.getInstance().getAddPageOptionMask();
        SparseBooleanArray features = new SparseBooleanArray();
        if (FeatureFlags.getInstance().isTodoVisible()) {
            features.put(5, TextUtils.equals(requestFrom, "CHAT"));
        }
        features.put(4, (mask2 & 8) != 0);
        features.put(3, (mask2 & 1) != 0);
        features.put(2, true);
        features.put(0, (mask2 & 2) != 0);
        features.put(1, (mask2 & 4) != 0);
        features.put(7, (mask2 & 0x2000) != 0);
        // Unlike AddItemPresenter, entries 8 and 6 are gated here by FeatureChecks rather than
        // resource flags, and entry 9 by its mask bit alone.
        features.put(8, FeatureChecks.isFileImportFromDesktopAllowed() && (mask2 & 0x10) != 0);
        features.put(6, FeatureChecks.isFileImportFromLocationAllowed() && (mask2 & 0x4000) != 0);
        features.put(9, (mask2 & 0x20) != 0);

        MainComponentProvider appFactory = BinderAppDelegate.getInstance().getPushFactory();
        if (appFactory != null) {
            ContactTabs provider = appFactory.getFileImportProvider();
            if (provider != null) {
                List<StatusItem> extensions = provider.getItems();
                if (extensions != null) {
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

        // Every enabled entry starts switched off; the stored ids turn some of them on below.
        List<StatusItem> entries = new ArrayList<>();
        for (int i = 0; i < features.size(); i++) {
            if (features.valueAt(i)) {
                entries.add(new StatusItem(features.keyAt(i), false));
            }
        }

        // Provider items whose id is enabled and not already listed are appended; ids outside 0 to
        // 11 never pass the features check.
        if (this.appFactory != null) {
            ContactTabs provider = this.appFactory.getFileImportProvider();
            if (provider != null) {
                List<StatusItem> extensions = provider.getItems();
                if (extensions != null && !extensions.isEmpty()) {
                    for (StatusItem item : extensions) {
                        if (features.get(item.getStatusId()) && !entries.contains(item)) {
                            entries.add(item);
                        }
                    }
                }
            }
        }

        SharedPreferences pref = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        if (pref != null) {
            String content = pref.getString("ids", "");
            if (StringUtils.isNotEmpty(content)) {
                String[] arrIds = content.split(";");
                // Each stored id is mapped back to its entry id, and that entry is switched on if
                // listed. Example: "3;0;" turns on entries 0 and 4, and unknown ids match nothing.
                for (String strId : arrIds) {
                    for (StatusItem entry : entries) {
                        int index = AddItemPresenter.sortIdMap.indexOfValue(Integer.valueOf(strId));
                        if (index != -1 && entry.getStatusId() == AddItemPresenter.sortIdMap.keyAt(index)) {
                            entry.setEnabled(true);
                            break;
                        }
                    }
                }
            }
        }

        // view is not null-checked, so attachView needs a non-null view.
        view.showItems(entries);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void saveEntries(List<StatusItem> activeEntries) {
        SharedPreferences pref = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        if (pref != null && activeEntries != null) {
            SharedPreferences.Editor editor = pref.edit();
            StringBuffer ids = new StringBuffer();
            // Outside chat, a stored 5 is kept and written as sortIdMap.get(5), which is 12, ahead
            // of the new entries.
            if (!TextUtils.equals(requestFrom, "CHAT")) {
                String content = pref.getString("ids", "");
                if (StringUtils.isNotEmpty(content)) {
                    String[] arrIds = content.split(";");
                    for (String strId : arrIds) {
                        if (Integer.valueOf(strId) == 5) {
                            ids.append(AddItemPresenter.sortIdMap.get(Integer.valueOf(strId)));
                            ids.append(";");
                        }
                    }
                }
            }
            // Enabled entries are written as their mapped ids in list order; entries 0 and 4 give
            // "3;0;". With nothing enabled an empty string is saved, which AddItemPresenter's
            // listener treats as removing all entries except status id 18.
            for (StatusItem entry : activeEntries) {
                if (entry.isEnabled()) {
                    ids.append(AddItemPresenter.sortIdMap.get(entry.getStatusId()));
                    ids.append(";");
                }
            }

            Log.d(TAG, "save(), ids = {}", ids);
            editor.putString("ids", ids.toString());
            // commit writes synchronously and notifies registered listeners such as
            // AddItemPresenter.
            editor.commit();
        }
    }
}
