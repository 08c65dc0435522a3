/*
 * Menu entry holding an id, an icon resource and an optional title.
 */
package com.belrazo.binder.ui.vo;

public class IconMenuItem {

    private int id;

    private int iconResId;

    /**
     * The constructor does not set it, so it stays null until setTitle is called.
     */
    private String title;

    public IconMenuItem(int id, int iconResId) {
        this.id = id;
        this.iconResId = iconResId;
    }

    public int getId() {
        return id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
