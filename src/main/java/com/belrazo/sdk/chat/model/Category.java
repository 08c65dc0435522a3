package com.belrazo.sdk.chat.model;

/**
 * <h1>Category</h1>
 * Class object as placeholder for category information of Binder.
 *
 */
public class Category {
    /**
     * Immutable pair of identifier and display name. The constructor stores its arguments
     * unchecked, so either may be null, and toString then prints null.
     */
    private final String identifier;
    private final String displayName;

    /**
     * Constructor with arguments
     * @param ID The identifier of this category
     * @param name The display name of this category
     */
    public Category(String ID, String name) {
        this.identifier = ID;
        this.displayName = name;
    }

    /**
     * Get the identifier of this category.
     */
    public String getID() {
        return identifier;
    }

    /**
     * Get the display name of this category.
     */
    public String getName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "Category{" +
                "mID='" + identifier + '\'' +
                ", mName='" + displayName + '\'' +
                '}';
    }

}
