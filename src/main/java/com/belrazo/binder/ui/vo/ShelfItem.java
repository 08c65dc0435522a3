/*
 * Groups binders into one shelf entry. The entry is backed by a Category2, or it is one of two
 * shared entries, favorites or recent, which have no category. A numeric type marks the shelf
 * kind, and getTitle picks a branded string or the category name.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.ui.app.BinderAppDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a UserCategory together with its binders for the shelf.
 */
public class ShelfItem {
    private Category2 shelfObject;
    private List<Userboard> shelfList;
    /**
     * Codes: 0 default, 1 archived, 2 pinned, 3 common, 4 favorites, 5 recent.
     */
    private int type;

    /**
     * Shared instances with a null category; getTitle recognises them by reference, not by type.
     */
    public static ShelfItem favorites = new ShelfItem(null, new ArrayList<Userboard>());
    public static ShelfItem recent = new ShelfItem(null, new ArrayList<Userboard>());

    public ShelfItem(Category2 shelfObject,
                     List<Userboard> shelfList) {
        setShelfObject(shelfObject);
        setShelfList(shelfList);
    }

    /**
     * shelfObj must not be null. The checks run in order, so a category that is both default and
     * pinned gets 0. The binder list starts empty.
     */
    public static ShelfItem fromUserCategory(Category2 shelfObj) {
        ShelfItem wrapper = new ShelfItem(shelfObj, new ArrayList<Userboard>());
        if(shelfObj.isDefaultCategory()) {
            wrapper.setType(0); // default
        } else if(shelfObj.isArchivedCategory()){
            wrapper.setType(1); // archived
        } else if(shelfObj.isPinnedCategory()){
            wrapper.setType(2); // pinned
        } else {
            wrapper.setType(3); // common
        }
        return wrapper;
    }
    /**
     * Returns the same shared object every time and empties its list, so an earlier result is
     * cleared as well; callers refill it after each call.
     */
    public static ShelfItem getFavorites() {
        favorites.setType(4);
        favorites.getShelfList().clear();
        return favorites;
    }

    /**
     * Works like getFavorites: the shared recent list is emptied on every call.
     */
    public static ShelfItem getRecent() {
        recent.setType(5);
        recent.getShelfList().clear();
        return recent;
    }

    public Category2 getShelfObject() {
        return this.shelfObject;
    }

    public void setShelfObject(Category2 shelfObject) {
        this.shelfObject = shelfObject;
    }

    public List<Userboard> getShelfList() {
        return this.shelfList;
    }

    public void setShelfList(List<Userboard> shelfList) {
        this.shelfList = shelfList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The favorites and recent singletons are checked first. A category-backed shelf gives the
     * branded default title or the category name. Any other shelf with a null category gives null.
     */
    public String getTitle() {
        if(this == favorites) {
            return BinderAppDelegate.getBrandedString(R.string.Favorites);
        }
        if(this == recent) {
            return BinderAppDelegate.getBrandedString(R.string.recent_people);
        }
        if(shelfObject instanceof Category2) {
            if(shelfObject.isDefaultCategory()) {
                return BinderAppDelegate.getBrandedString(R.string.Default_Category);
            }
            return shelfObject.getName();
        }

        return null;
    }
}
