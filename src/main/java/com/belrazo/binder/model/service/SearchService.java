package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Todo2;

import java.util.List;

public interface SearchService extends AsyncCallbacks {
    //search inside binder feeds, files, todos
    //<T extends EntityBase>  :  Userboard or Binder2
    <T extends EntityBase> void searchFirstPage(String keyword, T binder, SearchCallback cb);

    //callback for search request
    interface SearchCallback {
        void onSearchFailed(int errCode, String errMsg);
        /**
         * The lists may be empty. matchedKeyword identifies the search that produced them.
         */
        void onSearchResults(List<Feed> feeds, List<Page2> files,
                             List<Todo2> todos, String matchedKeyword);
    }
}
