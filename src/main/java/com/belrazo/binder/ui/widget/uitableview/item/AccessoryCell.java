/*
 * Holds the state of a table row that shows an accessory: the accessory kind, enabled and checked
 * flags, an image resource, an accessory id, and hint and description strings, alongside the title
 * fields inherited from BaseCell. Only setChecked marks the java.util.Observable state as changed,
 * and only when the value actually differs. No method here calls notifyObservers, so observers
 * hear of the change only when a caller does.
 */
package com.belrazo.binder.ui.widget.uitableview.item;

/**
 * The cell item model that has an accessory.
 * 
 * @see AccessoryType
 */
public class AccessoryCell extends BaseCell {

    /**
     * Defaults to DISCLOSURE, so a new cell shows that accessory until setAccessory is called.
     */
    private AccessoryType accessory = AccessoryType.DISCLOSURE;
    private boolean enabled = true;
    private int imageRes;
    private int accessoryId;
    private String hint;
    private String description;
    private boolean checked;

    public AccessoryType getAccessory() {
        return accessory;
    }

    public void setAccessory(final AccessoryType accessory) {
        this.accessory = accessory;
    }

    public void setImageRes(final int imageRes) {
        this.imageRes = imageRes;
    }

    public int getImageRes() {
        return this.imageRes;
    }

    public int getAccessoryId() {
        return accessoryId;
    }

    public void setAccessoryId(int accessoryId) {
        this.accessoryId = accessoryId;
    }

    public String getHint() {
        return hint;
    }

    public String getDescription() {
        return description;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            super.setChanged();
        }
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
