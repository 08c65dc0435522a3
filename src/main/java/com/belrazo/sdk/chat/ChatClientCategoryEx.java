/*
 * Declares category operations on chats: listing categories, creating, renaming and deleting them,
 * moving a chat into one, and reordering one relative to aboveCategory. Results come back through
 * AsyncCallbacks.Callback, and a CategoryEventListener receives lists of created, updated or
 * deleted categories.
 */
package com.belrazo.sdk.chat;

import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.binder.model.service.AsyncCallbacks;

import java.util.List;

public interface ChatClientCategoryEx {
    List<Category> getCategories();

    void createCategory(String name, AsyncCallbacks.Callback<Category> apiCallback);

    void updateCategoryName(Category category, String name, AsyncCallbacks.Callback<Void> apiCallback);

    void deleteCategory(Category category, AsyncCallbacks.Callback<Void> apiCallback);

    void moveChatToCategory(Chat chat, Category toCategory, AsyncCallbacks.Callback<Void> apiCallback);

    void reorderCategory(Category category, Category aboveCategory, AsyncCallbacks.Callback<Void> apiCallback);

    void setCategoryEventListener(CategoryEventListener eventListener);

    interface CategoryEventListener {
        void onCategoriesCreated(List<Category> categories);

        void onCategoriesUpdated(List<Category> categories);

        void onCategoriesDeleted(List<Category> categories);
    }
}
