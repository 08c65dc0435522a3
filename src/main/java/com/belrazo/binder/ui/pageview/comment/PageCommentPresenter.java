/*
 * Declares what a page's comment screen needs: loading or reloading a page's feeds, creating,
 * editing and deleting text comments, and sending voice comments.
 */
package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.base.Presenter;

public interface PageCommentPresenter extends Presenter<PageCommentView, Binder2> {

    void loadPage(Page2 page);

    void reloadPage();

    void deleteComment(ChatMessage comment);

    void updateComment(ChatMessage comment, String newText);

    void createComment(String comment);

    void sendVoiceComment(String filePath, long duration);
}
