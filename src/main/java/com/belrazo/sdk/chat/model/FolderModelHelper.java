/*
 * Exposes a Folder's package-private Folder2 so that ChatDetail can pass it to the interactors.
 */
package com.belrazo.sdk.chat.model;

import com.belrazo.binder.model.entity.Folder2;

public class FolderModelHelper {

    public static Folder2 getBinderFolderFromFolder(Folder folder) {
        return folder.getBinderFolder();
    }


}
