/*
 * Declares the asynchronous operations on a binder item: its elements and signature elements,
 * comments, activity feed, editor lock, rotation, renaming and vector updates. Each call reports
 * back through a Callback typed by its result, with Void where no value comes back.
 * ItemChangeListener is the push side, and setListener attaches one for a given Page2.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Element;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.entity.SignatureElement;

import java.util.List;

public interface BinderItemApi extends AsyncCallbacks
{
    /**
     * Element and feed changes arrive as lists grouped into removed, updated and added. Page and
     * vector changes carry no payload, so the listener learns only that they happened.
     */
    public interface ItemChangeListener
    {
        void onPageUpdated();

        void onPageDeleted();

        void onRemoved(List<Element> entities);

        void onUpdated(List<Element> entities);

        void onAdded(List<Element> entities);

        void onFeedsRemoved(List<Feed> entities);

        void onFeedsUpdated(List<Feed> entities);

        void onFeedsAdded(List<Feed> entities);

        void onVectorUpdated();
    }

    /**
     * Pairs a Page2 with the ItemChangeListener that receives its change notifications.
     */
    void setListener(Page2 page, ItemChangeListener listener);

    void subscribe();

    void retrieveFileActivities(boolean isFirstPage, Callback<List<Feed>> callback);

    void requestEditorLock(Callback<Void> callback);

    void loadEntities(Callback<List<Element>> callback);

    void cleanup();

    /**
     * Unassigning works on a single element, while deleting takes a list; both complete with no
     * value.
     */
    void unassignSignatureElement(Element element, Callback<Void> callback);

    void deleteSignatureElements(List<Element> elements, Callback<Void> callback);

    void updateVector(String filePath, boolean generateFeed, Callback<Void> callback);

    void deleteComment(ChatMessage comment, Callback<Void> callback);

    /**
     * Completes with the created ChatMessage. Besides text, the call takes a media path and a
     * media duration given as a long.
     */
    void createComment(String text, String mediaPath, long mediaDuration, Callback<ChatMessage> callback);

    void updateComment(ChatMessage comment, String text, Callback<Void> callback);

    void rotate(long degree, Callback<Void> callback);

    void rename(String name, Callback<Void> callback);

    void createSignatureElement(final String svgTag, final int elementType, Callback<Element> callback);

    /**
     * Takes the same svgTag and elementType as createSignatureElement, and adds lists of resource
     * names and resource paths.
     */
    void createElement(final String svgTag, final int elementType, final List<String> resourceNames, final List<String> resourcePaths,
                      Callback<Element> callback);

    /**
     * updateElement returns the resulting Element; updateSignatureElement takes the same arguments
     * but completes with no value.
     */
    void updateElement(Element element, String svgTag, List<String> resourceNames, List<String> resourcePaths, Callback<Element> callback);

    void updateSignatureElement(Element element, String svgTag, List<String> resourceNames, List<String> resourcePaths, Callback<Void> callback);

    void assignSignatureElement(Element element, Contact member, Callback<Void> callback);

    void deleteItem(Element item, Callback<Void> callback);

    void getOrCreateSignee(final Contact member, final Callback<Signee> callback);

    /**
     * Takes a single resource name and path, unlike the list-taking create and update calls.
     */
    void signElementOffline(SignatureElement element, String svgTag, String resourceName, String resourcePath,
                      Callback<Void> callback);

    /**
     * Takes the same arguments as signElementOffline.
     */
    void signElement(SignatureElement element, String svgTag, String resourceName, String resourcePath,
                       Callback<Void> callback);

    void removeEditorLock(Callback<Void> callback);
}
