package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.SignatureElement;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

/**
 * Presenter for the page viewer, set up with the Binder2 being viewed. It saves, renames, deletes
 * and signs files and pages, and answers the view's lookups for signature elements and edit and
 * delete permissions.
 */
public interface PageViewPresenter extends Presenter<PageViewView, Binder2> {
    Page2 findPage(SignatureElement se);

    void saveSignature(SignatureFile signature);

    void addBinderFile(BinderFile file);

    void renameBinderFile(BinderFile file, String name);

    void renamePage(Page2 bp, String name);

    void updatePage(Page2 bp, String name, boolean forceSave);

    SignatureElement findDocument(String eleId);

    void selectEntity(EntityBase entity, boolean partTransparent);

    void selectEntityWithFlags(EntityBase entity, boolean partTransparent, Contact contact);

    void saveBinderFile(String name, BinderFile fileVO);

    void savePage(String name, Page2 page);

    void saveAttachment(String name, Resource resource);

    void savePages(String name, List<Page2> pages, boolean forceSave);

    void setTags(List<Signee> tags);

    void setLoading(boolean busy);

    boolean verifyKey(int flags, String key);

    boolean canEdit(EntityBase entity);

    boolean validateSignature(String required, String expect, String actual);

    SignatureElement loadDocument(String elementId);

    String getBinderId();

    void setSignature(SignatureFile signature);

    void deleteBinderFile(BinderFile fileVO);

    void requestPageViewUrl(Page2 page);

    void setPageTitle(Page2 page, String title);

    boolean isDeletable(EntityBase entity);

    String getBinderName();

    void removeBinderFile(BinderFile fileVO);

    boolean containsDocument(String entityId);

    void hidePage(Page2 bp);

    void openPage(Page2 currentPage);

    void closePage(Page2 currentPage);

    void startSigning();

    List<Signee> getTags();

    void refresh();

    SignatureFile getSignature();

    void cancel();
}
