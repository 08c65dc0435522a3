/*
 * Presenter contract for the page viewer, bound to a Binder2 through bindModel and paired with a
 * PageViewView. Most methods are void commands. The rest return their answer directly: pages for
 * signature elements, neighbouring elements by id, edit and element checks, signature image paths,
 * signees and the current signature file.
 */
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
 * Presenter for the page viewer, set up with the Binder2 being viewed. It shares, downloads,
 * renames, deletes and signs files and pages, and answers the view's lookups for signature
 * elements and edit permission.
 */
public interface PageViewPresenter extends Presenter<PageViewView, Binder2> {
    /**
     * Lookup methods return a value at once, so the view can call them inline instead of waiting
     * for a view callback.
     */
    Page2 findPage(SignatureElement se);

    void reloadPages(SignatureFile signature);

    void shareBinderFile(BinderFile file);

    void renameBinderFile(BinderFile file, String name);

    void renamePage(Page2 bp, String name);

    void lockWebEditor(Page2 bp, String name, boolean forceSave);

    /**
     * Neighbouring elements are looked up by their id string, so the caller needs only the current
     * element's id, not the element itself.
     */
    SignatureElement getPreviousElement(String eleId);

    void startSignWithAnnotation(EntityBase entity, boolean partTransparent);

    void createSignFile(EntityBase entity, boolean partTransparent, Contact contact);

    void createFileTodo(String name, BinderFile fileVO);

    void createPageTodo(String name, Page2 page);

    void downloadResource(String name, Resource resource);

    void downloadPages(String name, List<Page2> pages, boolean forceSave);

    void reorderSignees(List<Signee> tags);

    void setLocalMode(boolean busy);

    boolean handleShareError(int flags, String key);

    boolean canEdit(EntityBase entity);

    boolean handleShareUrls(String required, String expect, String actual);

    SignatureElement getNextElement(String elementId);

    String getMySignaturePath();

    /**
     * setSignature and getSignature read and write the same SignatureFile held by the presenter;
     * reloadPages takes its signature explicitly instead.
     */
    void setSignature(SignatureFile signature);

    void deleteBinderFile(BinderFile fileVO);

    void requestPageViewUrl(Page2 page);

    void updateWebNote(Page2 page, String title);

    boolean hasElements(EntityBase entity);

    String getMyInitialsPath();

    void confirmSign(BinderFile fileVO);

    boolean areRequiredElementsDone(String entityId);

    void requestRotatePage(Page2 bp);

    void rotatePage(Page2 currentPage);

    void downloadVectorPage(Page2 currentPage);

    void deleteSignatureFile();

    /**
     * Returns the signees as a List; reorderSignees takes a reordered list of the same type back.
     */
    List<Signee> getSignees();

    void doneAssignField();

    SignatureFile getSignature();

    void resetSignedElements();
}
