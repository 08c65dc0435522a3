/*
 * Describes how one menu row looks, on top of ListRow's label, detail and type.
 * RowCellViews.bindMenuItem reads it through getters and, for header and bordered, through the
 * package-visible fields directly. Fields without a setter here can be changed only by subclasses
 * or code in the same package.
 */
package com.belrazo.binder.ui.adapter;

import android.widget.CompoundButton;

public class MenuItem2
        extends ListRow {
    protected CharSequence iconPath;
    /**
     * A drawable resource for the icon; 0 means none, and when non-zero it wins over iconPath.
     */
    protected int iconDrawableResId = 0;
    /**
     * Used only when iconDrawableResId is 0 and iconPath is null.
     */
    protected int fallbackIconResId = 0;
    protected boolean bordered = true; // whether the icon gets a frame

    protected CharSequence header;
    protected boolean visible = false;
    protected boolean enabled = true;

    protected CharSequence subtitle;
    protected int backgroundResId = 0;
    /**
     * A value of 0 is treated as unset, and the row title is drawn black.
     */
    protected int textColor;
    protected int accessoryResId = 0; // shown as an additional icon
    /**
     * A dimension resource for the row's left and right padding; 0 means the default
     * row_cell_padding.
     */
    protected int paddingResId = 0;
    protected boolean autoSize = false; // whether the icon is autosized or forced to a size
    protected CellWidgetType widgetType = CellWidgetType.None;
    protected boolean checked = false;
    protected CompoundButton.OnCheckedChangeListener checkedListener;

    /**
     * Only Switch has an effect in bindMenuItem; every other value hides the toggle.
     */
    public static enum CellWidgetType {
        Switch,
        Checkbox,
        Radio,
        None
    }
    
    public MenuItem2() {
        
    }

    /**
     * labelText, detailText and type go to ListRow; MenuItemAdapter uses type as the view type, so
     * it must lie in 0 to 4.
     */
    public MenuItem2(CharSequence iconPath, String subtitle, String labelText, String detailText, int type) {
        super(labelText, detailText, type);
        this.subtitle = subtitle;
        this.iconPath = iconPath;
    }

    public CompoundButton.OnCheckedChangeListener getCheckedListener() {
        return checkedListener;
    }

    public void setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public CellWidgetType getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(CellWidgetType widgetType) {
        this.widgetType = widgetType;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public int getAccessoryResId() {
        return accessoryResId;
    }

    /**
     * The icon resource id is stored in paddingResId and returned by getIconResId, so bindMenuItem
     * passes it to applyPadding as a dimension resource rather than showing it as an icon.
     */
    @Override
    public void setIconResId(int resid) {
        paddingResId = resid;
    }

    @Override
    public int getIconResId() {
        return paddingResId;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public CharSequence getIconPath() {
        return iconPath;
    }

    public int getIconDrawableResId() {
        return iconDrawableResId;
    }

    public int getFallbackIconResId() {
        return fallbackIconResId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
