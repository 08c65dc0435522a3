package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;

/**
 * Resolves a feed id held in a reference property, such as a binder's "last_feed", read the way
 * EntityBase reads string properties: object id, item id ("" for the object itself) and name.
 */
final class FeedIds {
    private FeedIds() {
    }

    static String build(String objectId, String itemId, String name) {
        return SdkProvider.getSdk().getString(objectId, itemId, name);
    }
}
