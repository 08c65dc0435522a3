/*
 * Supplies per-feed title, subtitle and deletability, plus overall visible and enabled flags.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.Feed;

/**
 * A data source view provider
 */
public interface FeedDataSource {

    public String getFeedTitle(Feed feed);

    public String getFeedSubtitle(Feed feed);

    public boolean isDeletable(Feed feed);

    public boolean isVisible();

    public boolean isEnabled();

}
