/*
 * Supplies the current Folder2 to code that needs it.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.Folder2;

public interface FolderProvider {

    Folder2 getFolder();
}
