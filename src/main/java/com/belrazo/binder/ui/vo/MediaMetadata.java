/*
 * Carries a media item's path, background and thumbnail paths, pixel size, start time, length and
 * name as a mutable bean. Commons Lang's ToStringBuilder produces its debug text.
 */
package com.belrazo.binder.ui.vo;

import org.apache.commons.lang3.builder.ToStringBuilder;
public class MediaMetadata {
    private String path;
    private String backgroundPath;
    private String thumbnailPath;
    /**
     * width and height default to 0 until set, and the setters enforce no range or unit.
     */
    private int width;
    private int height;
    private long startTime;
    private long length;
    private String name;

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBackgroundPath() {
        return this.backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getLength() {
        return this.length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Labels carry an m prefix (mPath, mWidth and so on), so keys in log text differ from the
        // field and accessor names. All eight fields are printed, startTime included.
        return new ToStringBuilder(this).append("mPath", this.path).append("mBackgroundPath", this.backgroundPath)
                .append("mThumbnailPath", this.thumbnailPath).append("mWidth", this.width).append("mHeight", this.height)
                .append("mStartTime", this.startTime).append("mLength", this.length).append("mName", this.name).toString();
    }
}
