package com.belrazo.binder.ui.feed;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

/**
 * <p>The view interface implemented by binder item views.
 */
public interface BinderItemView extends BaseView {

    /**
     * Show the item count.
     */
    void showItemCount(int count);

    /**
     * Select an item.
     *
     * @param position the item position.
     */
    void selectItem(int position);

    /**
     * Show a binder.
     *
     * @param binder the binder.
     */
    void showBinder(Contact binder);

    /**
     * Show a member.
     *
     * @param member the member.
     */
    void showMember(UserGroup member);

    /**
     * Show team items.
     *
     * @param item the list of items.
     */
    void showItems(List<Team> item);

    /**
     * Show empty item.
     */
    void showEmpty();

    /**
     * Add an item.
     *
     * @param item the item to add.
     */
    void addMember(UserGroup item);

    /**
     * Add new items.
     *
     * @param items the list of items to add.
     */
    void addItems(List<Team> items);

    /**
     * refresh items.
     */
    void refresh();

    /**
     * Update items.
     *
     * @param items the list of items to update.
     */
    void updateItems(List<Team> items);

    /**
     * Remove an item.
     *
     * @param position the item position.
     */
    void removeItem(int position);

    /**
     * Remove an item.
     *
     * @param item the item to remove.
     */
    void removeMember(UserGroup item);

    /**
     * Remove items.
     *
     * @param items the list of items to remove.
     */
    void removeItems(List<Team> items);

    /**
     * Clear all items.
     */
    void clearItems();
}
