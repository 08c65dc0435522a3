/*
 * Supplies the cloud file-import entries, Dropbox and Google Drive, as status items for a
 * contacts-style tab list. getItems decides from feature flags which entries appear, and the two
 * resource lookups map each item id to an icon and a label. openItem registers the matching
 * manager as a file source before opening its screen.
 */
package com.belrazo.binder;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.ui.contacts2.ContactTabs;
import com.belrazo.binder.ui.dropbox.DropboxFragment;
import com.belrazo.binder.ui.dropbox.DropboxManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.filebrowser.FileListFragment;
import com.belrazo.binder.ui.filebrowser.FileSourceRegistry;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.StatusItem;
import com.belrazo.drive.GoogleDriveFragment;
import com.belrazo.drive.GoogleDriveManager;

import java.util.ArrayList;
import java.util.List;

public class FileImportProvider implements ContactTabs {

    @Override
    public List<StatusItem> getItems() {
        // The order is Dropbox then Google Drive; with both flags off the list is empty.
        ArrayList<StatusItem> ret = new ArrayList<>();
        // 11: Dropbox, 10: Google Drive
        if(FeatureFlags.getInstance().isEnabled(R.bool.file_import_entry_dropbox))
            ret.add(new StatusItem(11, false));
        if(FeatureFlags.getInstance().isEnabled(R.bool.file_import_entry_gdrive))
            ret.add(new StatusItem(10, false));
        return ret;
    }

    @Override
    public int getIconResId(StatusItem item) {
        // Ids other than 10 and 11 get 0, meaning no resource.
        switch (item.getStatusId()) {
            case 10:
                return R.drawable.cloud_gdrive;
            case 11:
                return com.prisavik.apps.msc.R.drawable.cloud_dropbox;
            default:
                return 0;
        }
    }

    @Override
    public int getLabelResId(StatusItem item) {
        switch (item.getStatusId()) {
            case 10:
                return R.string.Google_Drive;
            case 11:
                return com.prisavik.apps.msc.R.string.Dropbox;
            default:
                return 0;
        }
    }

    @Override
    public void openItem(Context context, int id, Bundle bundle) {
        // The manager is registered with FileSourceRegistry before any screen starts. A logged-in
        // Dropbox user opens FileListFragment directly; otherwise DropboxFragment opens. Both use
        // the activity that Navigator maps to id 2.
        if(id == 11) {
            FileSourceRegistry.getInstance().register(DropboxManager.getInstance());
            if (DropboxManager.getInstance().isLoggedIn())
                UiUtils2.startActivityWithFragmentName(context, Navigator.getActivityClass(2), FileListFragment.class.getName(), bundle);
            else
                UiUtils2.startActivityWithFragmentName(context, Navigator.getActivityClass(2), DropboxFragment.class.getName(), bundle);
        } else if(id == 10) {
            FileSourceRegistry.getInstance().register(GoogleDriveManager.getInstance());
            // Google Drive has no logged-in check here: credentials are initialized and
            // GoogleDriveFragment always opens. Ids other than 10 and 11 do nothing.
            GoogleDriveManager.getInstance().initCredential();
            UiUtils2.startActivityWithFragmentName(context, Navigator.getActivityClass(2), GoogleDriveFragment.class.getName(), bundle);
        }
    }

    @Override
    public View createView(Fragment fragment, LayoutInflater inflater) {
        // This provider has no custom view and nothing to bind.
        return null;
    }

    @Override
    public void bindViews() {

    }
}
