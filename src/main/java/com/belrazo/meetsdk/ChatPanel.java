package com.belrazo.meetsdk;

import android.support.v4.app.Fragment;

/**
 * The UI is a support-library Fragment. ChatPanelListener signals when the panel is ready on view.
 */
public interface ChatPanel {

    interface ChatPanelListener {
        /**
         * Will triggered if chat panel is ready on view.
         * @param chatPanel a chat panel.
         */
        void onChatPanelReady(ChatPanel chatPanel);
    }

    /**
     * Get fragment of this ChatPanel.
     *
     * @return fragment of this ChatPanel.
     */
    Fragment createFragment();

    /**
     * Share the files already in the meet binder.
     * @param callback with MeetError if failed.
     */
    void shareExistedFiles(Callback<Void> callback);

    /**
     * @param filePath path of the file to share.
     * @param callback with MeetError if failed.
     */
    void shareFile(String filePath, Callback<Void> callback);

    /**
     * Returns annotation controller of chat panel.
     * @return AnnotationController on chat panel.
     */
    AnnotationController getAnnotationController();
}
