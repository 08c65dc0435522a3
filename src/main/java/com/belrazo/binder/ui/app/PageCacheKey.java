/*
 * Glide cache key for a page, made from its object id, item id and thumbnail id joined by slashes,
 * so a different thumbnail id gives a different disk cache key.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.model.entity.Page2;

import java.security.MessageDigest;
import com.bumptech.glide.load.Key;

public class PageCacheKey implements Key {
    private final String key;

    private PageCacheKey(Page2 page) {
        key = String.format("%s/%s/%s",
                page.getObjectId(),
                page.getItemId(),
                page.getThumbnailId());
    }

    public static PageCacheKey of(Page2 page) {
        return new PageCacheKey(page);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // getBytes() encodes the key with the platform default charset.
        messageDigest.update(key.getBytes());
    }
}
