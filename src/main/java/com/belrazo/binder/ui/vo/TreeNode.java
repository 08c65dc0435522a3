/*
 * Node of an expandable tree list. It holds an id, a title, a level, parent links, expansion and
 * child flags, and public fields for a key, attached data, a section type, an item type and a load
 * state. The isItem* checks test loadState, and setChildCount keeps hasChild in step with the
 * count.
 */
package com.belrazo.binder.ui.vo;

public class TreeNode {

    public String key;

    public Object data;

    /**
     * Public, so writing it directly skips the hasChild update that setChildCount makes.
     */
    public int childCount;

    private int id;

    private String title;

    private boolean hasParent;

    private boolean hasChild;

    private int parentId;

    /**
     * Kept apart from parentId; the constructor sets parentId but leaves this null.
     */
    public TreeNode parent;

    private int level;

    private boolean expanded;

    public enum SectionType {
        SectionContact,
        SectionBinder
    }

    /**
     * loadState starts null, so isItemLoading, isItemReadyToLoad and isItemLoaded are all false
     * until it is set.
     */
    public enum LoadState {
        ItemInitial,
        ItemReadyToLoad,
        ItemLoading,
        ItemLoaded
    }

    public enum ItemType {
        ItemNone(0x00), // Invalid item
        ItemContact(0x01), // The Contact item
        ItemBinder(0x02), // The Binder item
        ItemBinderFeed(0x03), // The Binder posts item
        ItemBinderTodo(0x04), // The Binder Todos item
        ItemBinderPage(0x05), // The Binder Page item
        ItemBinderUser(0x06), // The Binder User item
        ItemBinderSearchRoot(0x07), // The First Binder item for Search
        ItemMaxId(0x08); // Invalid ID

        private int value = 0;

        ItemType(int val) {
            this.value = val;
        }

        /**
         * Returns the code passed to the constant, such as 0x02 for ItemBinder.
         */
        public int getValue() {
            return value;
        }
    }

    public LoadState loadState;
    public SectionType sectionType;
    public ItemType itemType;

    /**
     * key, data, parent and all three enum fields stay null, and childCount stays 0 even when
     * hasChild is true.
     */
    public TreeNode(int id, String name, boolean hasParent, boolean hasChild, int parentId,
            int level, boolean expanded) {
        super();
        this.id = id;
        this.title = name;
        this.hasParent = hasParent;
        this.hasChild = hasChild;
        this.parentId = parentId;
        this.level = level;
        this.expanded = expanded;
    }

    public int getChildCount() {
        return childCount;
    }

    /**
     * A count of 0 clears hasChild and 3 sets it; a negative count also clears it.
     */
    public void setChildCount(int childCount) {
        this.childCount = childCount;
        setHasChild(childCount > 0);
    }

    public boolean isItemLoading() {
        return loadState == LoadState.ItemLoading;
    }

    public boolean isItemReadyToLoad() {
        return loadState == LoadState.ItemReadyToLoad;
    }

    public boolean isItemLoaded() {
        return loadState == LoadState.ItemLoaded;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean hasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public int getParentId() {
        return parentId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
