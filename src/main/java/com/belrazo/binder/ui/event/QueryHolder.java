/*
 * Holds one keyword string, set by the constructor and never changed afterwards.
 */
package com.belrazo.binder.ui.event;

public class QueryHolder
{
    private String keyword;

    public QueryHolder(String keyword)
    {
        this.keyword = keyword;
    }

    public String getKeyword()
    {
        return keyword;
    }
}
