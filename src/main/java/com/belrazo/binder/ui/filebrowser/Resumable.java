package com.belrazo.binder.ui.filebrowser;

/**
 * An api that is unlocked by a passcode. FileListFragment asks for the passcode instead of
 * starting a new copy when the unlock has lapsed.
 */
public interface Resumable {

    public boolean unlockAgent();

    public void requestPasscode();
}
