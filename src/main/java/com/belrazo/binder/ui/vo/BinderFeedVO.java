/*
 * Converts between a Feed entity and a view object by copying only objectId and itemId, in either
 * direction.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Feed;

public class BinderFeedVO
extends EntityVO {
    public void fromBinderFeed(Feed feed) {
        this.setObjectId(feed.getObjectId());
        this.setItemId(feed.getItemId());
    }

    public Feed toBinderFeed() {
        Feed feed = new Feed();
        feed.setObjectId(this.getObjectId());
        feed.setItemId(this.getItemId());
        return feed;
    }
}
