package com.belrazo.binder.ui.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Holds the file source the browser shows. A source registers itself before the browser opens,
 * and FileListFragment asks the current one for its api, root name and left button.
 */
public class FileSourceRegistry {

    /**
     * A place files can be imported from (Dropbox, Google Drive, a desktop agent).
     */
    public interface FileSourceProvider {

        /**
         * Name of the root folder, shown as the browser's title.
         */
        String getTitle();

        /**
         * Text of the browser's left button at the top folder.
         */
        int getSignOutTextRes();

        /**
         * Action of that left button.
         */
        void signOut(Activity activity);

        DownloadApi createFileProvider(FileListFragment fragment);

        /**
         * Starts the source's sign-in again, after it refused the stored token.
         */
        void startSession(FragmentManager fragmentManager, Context context, String appDataFolder, String requestFrom);
    }

    private static final FileSourceRegistry instance = new FileSourceRegistry();

    private FileSourceProvider current;

    public static FileSourceRegistry getInstance() {
        return instance;
    }

    /**
     * The last registered source, or null before any registered.
     */
    public static FileSourceProvider getCurrent() {
        return instance.current;
    }

    public void register(FileSourceProvider provider) {
        current = provider;
    }
}
