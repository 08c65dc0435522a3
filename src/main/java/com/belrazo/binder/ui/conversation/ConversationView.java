/*
 * Declares the conversation actions that can be invoked: uploading videos, photos, files,
 * locations and whiteboards into a Folder2, inviting members, starting audio calls, scheduling
 * meetings and dialing a number. It extends Presenter typed with ConversationView2 and Userboard.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;

import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.media.MediaProcessTask;

import java.util.List;

public interface ConversationView extends Presenter<ConversationView2, Userboard> {

    /**
     * A video takes a single MediaInfo, while photos and locations take MediaRequest objects,
     * photos singly or as a list.
     */
    void uploadVideo(MediaProcessTask.MediaInfo mediaInfo, Folder2 folder);

    void uploadPhotos(List<MediaProcessTask.MediaRequest> list, Folder2 folder);

    void inviteMembers(InviteesVO invitees);

    void uploadPhoto(MediaProcessTask.MediaRequest request, Folder2 folder);

    void uploadWhiteBoard(Folder2 folder, int width, int height, String fileName);

    public boolean delegateInvite();

    public boolean delegateMoreFiles(Context context, Folder2 folder);

    void startAudioCall();
    void scheduleMeet();

    void uploadFile(Folder2 parent, String path, String fileName);

    void uploadLocation(MediaProcessTask.MediaRequest request, Folder2 folder, String name);

    void dialPhone(String phoneNumber);
}
