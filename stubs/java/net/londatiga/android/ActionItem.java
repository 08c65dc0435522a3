// Stand-in for the modified QuickAction ActionItem (net.londatiga.android, not served): an action id with a title string resource.
package net.londatiga.android;

public class ActionItem {
    private final int actionId;
    private final int titleResId;

    public ActionItem(int actionId, int titleResId) {
        this.actionId = actionId;
        this.titleResId = titleResId;
    }

    public int getActionId() {
        return actionId;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
