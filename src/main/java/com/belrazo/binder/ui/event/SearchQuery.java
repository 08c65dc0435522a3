/*
 * Carries one search keyword that is fixed at construction and only read back.
 */
package com.belrazo.binder.ui.event;

public class SearchQuery {
    private String keyword;

    public SearchQuery(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
