package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Element;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.entity.SignatureElement;

import java.util.List;

/**
 * Combines the item operations and their change listener; every result arrives through a Callback
 * or the ItemChangeListener rather than a return value.
 */
public interface BinderItemApi extends AsyncCallbacks
{
    /**
     * Element changes and Feed changes come through separate groups of methods, each taking the
     * changed entities as a list.
     */
    public interface ItemChangeListener
    {
        void onReset();

        void onSynced();

        void onRemoved(List<Element> entities);

        void onUpdated(List<Element> entities);

        void onAdded(List<Element> entities);

        void onFilesRemoved(List<Feed> entities);

        void onFilesUpdated(List<Feed> entities);

        void onFilesAdded(List<Feed> entities);

        void onCleared();
    }

    /**
     * The listener is registered for the given page.
     */
    void setListener(Page2 page, ItemChangeListener listener);

    void close();

    void listItems(boolean subscribe, Callback<List<Feed>> callback);

    void loadAll(Callback<Void> callback);

    void loadEntities(Callback<List<Element>> callback);

    void refresh();

    void saveItem(Element item, Callback<Void> callback);

    void saveItems(List<Element> entities, Callback<Void> callback);

    void setFlag(String key, boolean flag, Callback<Void> callbacks);

    void removeEntity(ChatMessage entity, Callback<Void> callback);

    void createEntity(String text, String event, long time, Callback<ChatMessage> callback);

    void renameEntity(ChatMessage entity, String text, Callback<Void> callback);

    void deleteById(long id, Callback<Void> callback);

    void fetchById(String id, Callback<Void> callback);

    void fetchItemAt(final String before, final int limit, Callback<Element> callback);

    void fetchItemsAt(final String start, final int limit, final List<String> types, final List<String> times,
                      Callback<Element> callback);

    /**
     * mergeItem returns the resulting Element; updateItem takes the same arguments but completes
     * with no value.
     */
    void mergeItem(Element item, String name, List<String> ids, List<String> tags, Callback<Element> callback);

    void updateItem(Element item, String name, List<String> ids, List<String> tags, Callback<Void> callback);

    void moveItem(Element item, Contact folder, Callback<Void> callback);

    void deleteItem(Element item, Callback<Void> callback);

    void fetchEntity(final Contact entity, final Callback<Signee> callback);

    void updateMember(SignatureElement member, String firstName, String lastName, String email,
                      Callback<Void> callback);

    /**
     * Takes the same arguments as updateMember.
     */
    void replaceMember(SignatureElement member, String firstName, String lastName, String email,
                       Callback<Void> callback);

    void clearAll(Callback<Void> callback);
}
