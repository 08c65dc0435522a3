/*
 * Holds the process-wide Dropbox session for the file browser: the logged-in flag and the
 * DbxClientV2 that DropboxFragment stores after authentication. Through the file source interface
 * it supplies the title, the sign-out label and new DropboxFileProvider instances built on the
 * current client. signOut drops that client and closes the calling activity.
 */
package com.belrazo.binder.ui.dropbox;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.dropbox.core.v2.DbxClientV2;
import com.prisavik.apps.msc.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.filebrowser.DownloadApi;
import com.belrazo.binder.ui.filebrowser.FileListFragment;
import com.belrazo.binder.ui.filebrowser.FileSourceRegistry;
import com.belrazo.binder.ui.util.UiUtils2;

public class DropboxManager implements FileSourceRegistry.FileSourceProvider {

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance, so
     * only the first callers take the lock.
     */
    private static volatile DropboxManager instance = null;
    private boolean loggedIn = false;
    private DbxClientV2 client;

    public static DropboxManager getInstance() {
        if (instance == null) {
            synchronized (DropboxManager.class) {
                if (instance == null) {
                    instance = new DropboxManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTitle() {
        return BinderAppDelegate.getBrandedString(R.string.Dropbox);
    }

    @Override
    public int getSignOutTextRes() {
        return R.string.Sign_Out;
    }

    public void setLoggedIn(boolean login) {
        loggedIn = login;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setClient(DbxClientV2 client) {
        this.client = client;
    }

    @Override
    public void signOut(Activity activity) {
        if (client != null) {
            client = null;
        }

        setLoggedIn(false);
        UiUtils2.finishWithTransition(activity);
    }

    /**
     * Empty, because DropboxFragment sets up the session through setClient and setLoggedIn.
     */
    @Override
    public void startSession(FragmentManager supportFragmentManager, Context context, String appDataFolder, String requestFrom) {

    }

    /**
     * Each provider keeps the client reference it gets at creation. One made before signOut keeps
     * the old client, while one made after gets null and rejects every request.
     */
    @Override
    public DownloadApi createFileProvider(FileListFragment fileList) {
        return new DropboxFileProvider(client);
    }
}
