package com.belrazo.meetsdk.filepresenting;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.ChatPanel;
import com.belrazo.meetsdk.share.FileShareFragment;

import java.util.List;
import java.util.Map;

/**
 * Sharing operations and chat panel events for a meet. Results arrive through each Callback
 * argument.
 */
public interface MeetController extends ChatPanel {
        /**
         * Paired with register for the share fragment's lifecycle.
         */
        void unregister(FileShareFragment fileShareFragment);

        void register(FileShareFragment fileShareFragment);

        /**
         * Deletes the page being shared; the Boolean result reports whether it was deleted.
         */
        void deleteCurrentPage(Callback<Boolean> completion);

        void shareBinderFiles(String binderId, List<BinderFile> files, Callback<Void> completion);

        void shareAgentFiles(Agent agent, Folder3 folder, Userboard userboard, Callback<Void> completion);

        void shareUrlFile(String url, String file, Callback<Void> completion);

        void shareGeoLocation(String address, String imagePath, long latitude, long longitude, String agentId, Map<String, String> extraMap, Callback<Void> completion);

        void shareVideoFile(String title, String filePath, long width, long height, String description, String agentId, long imageDuration, Callback<Void> completion);

        void shareWhiteBoard(long width, long height, String agent, Callback<Void> completion);

        void shareWebNote(String url, String webPage, Callback<Void> completion);

        /**
         * end and stop are separate operations, each with its own completion.
         */
        void end(Callback<Void> completion);

        void stop(Callback<Void> completion);

        /**
         * Receives image and signature requests, selection and annotation events.
         */
        void setFileSharingListener(ChatEventListener eventListener);

        interface ChatEventListener {
                void onImageRequested(ChatPanel panel);
                void onSignatureRequested(ChatPanel panel);
                /**
                 * multipleSelect tells whether several shapes are selected together.
                 */
                void onShapeSelected(ChatPanel panel, RectF annotationRect, AnnotationTool annotationType, boolean multipleSelect);
                void onSelectionCleared(ChatPanel panel);
                void onAnnotationAdded(ChatPanel panel, Object annotation);
                void onAnnotationEditRequested(ChatPanel panel, Object annotation);
                void onPlayIndicatorVisibilityChanged(ChatPanel panel, boolean visible, RectF screenRect);
                void onStateChanged();
        }

        /**
         * Callback without a result.
         */
        interface VoidCallback {
                /**
                 * Called once the presenting has stopped. There is no result value.
                 */
                void onStopped();
        }
}
