package com.belrazo.binder.ui.vo;

/**
 * Holds the paths, pixel size, timing and name of a media item.
 */
public class MediaMetadata {
    private String path;
    private String backgroundPath;
    private String thumbnailPath;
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
        // The labels carry an m prefix, so the printed keys differ from the field names. Every
        // field is listed, including startTime.
        return new org.apache.b.c.a.c_2(this).a("mPath", this.path).a("mBackgroundPath", this.backgroundPath)
                .a("mThumbnailPath", this.thumbnailPath).a("mWidth", this.width).a("mHeight", this.height)
                .a("mStartTime", this.startTime).a("mLength", this.length).a("mName", this.name).toString();
    }
}
