package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.entity.UserGroup;

import java.util.List;

/**
 * Each search delivers its list through the given Callback. Only searchBinders takes from and
 * size for paging.
 */
public interface SearchService2 extends AsyncCallbacks {
    void searchBinders(String keyword, int from, int size, Callback<List<Userboard>> callback);
    void filterBoards(String keyword, Callback<List<ContactItem>> callback);
    void searchItems(String keyword, Callback<List<UserGroup>> callback);
    void searchPages(String keyword, Callback<List<CheckableMember>> callback);
}
