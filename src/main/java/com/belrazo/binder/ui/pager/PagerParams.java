/*
 * Holds the binder, opened folder and start entity that PagerPresenterImpl.initialize reads to set
 * up a pager.
 */
package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder2;

/**
 * The parameter model object, which carriers the parameters necessary for showing pager view.
 *
 */
public class PagerParams {
    /**
     * The entity to scroll to first; it may be a file, which the presenter turns into that file's
     * first page.
     */
    private EntityBase page;
    private Binder2 binder;
    private Folder2 openedFolder;

    public EntityBase getPage() {
        return page;
    }

    public void setPage(EntityBase page) {
        this.page = page;
    }

    public Binder2 getBinder() {
        return binder;
    }

    public void setBinder(Binder2 binder) {
        this.binder = binder;
    }

    public Folder2 getOpenedFolder() {
        return openedFolder;
    }

    public void setOpenedFolder(Folder2 openedFolder) {
        this.openedFolder = openedFolder;
    }
}
