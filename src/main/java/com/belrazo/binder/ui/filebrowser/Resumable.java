package com.belrazo.binder.ui.filebrowser;

/**
 * An api that can report a busy state and be finished. FileListFragment finishes it instead of
 * starting a new copy.
 */
public interface Resumable {

    public boolean isBusy();

    public void finish();
}
