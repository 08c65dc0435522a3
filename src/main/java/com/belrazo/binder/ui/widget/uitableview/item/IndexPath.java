package com.belrazo.binder.ui.widget.uitableview.item;

/**
 * Position of a cell in a sectioned table; all fields are final. A header row has row -1. There is
 * no equals or hashCode, so plain equality is identity.
 */
public class IndexPath {
    private final int position;
    private final int group;
    private final int row;
    private final int groupCount;
    private final int rowCount;
    private final int id;

    /**
     * Ctor
     * 
     * @param position Position within the adapter's data set
     * @param group The section this cell item located
     * @param groupCount The number of sections of the table
     */
    public IndexPath(int position, int group, int groupCount) {
        // Header constructor: row -1 and rowCount 0. Because -1 == 0 - 1, isLastRow is also true
        // for such a header.
        this(position, group, -1, groupCount, 0);
    }

    /**
     * Ctor
     * 
     * @param position Position within the adapter's data set
     * @param group The section this cell item located
     * @param row The position within the section
     * @param groupsCount The number of sections of the table
     * @param rowsCount The number cell items in this section
     */
    public IndexPath(int position, int group, int row, int groupsCount, int rowsCount) {
        this(position, group, row, groupsCount, rowsCount, 0);
    }

    /**
     * Ctor
     * 
     * @param position Position within the adapter's data set
     * @param group The section this cell item located
     * @param row The position within the section
     * @param groupsCount The number of sections of the table
     * @param rowsCount The number cell items in this section
     * @param id The id of the cell
     */
    public IndexPath(int position, int group, int row, int groupsCount, int rowsCount, int id) {
        this.position = position;
        this.group = group;
        this.row = row;
        this.groupCount = groupsCount;
        this.rowCount = rowsCount;
        this.id = id;
    }

    /**
     * Get the group this cell item located.
     * 
     * @return the group/section index
     */
    public int getGroup() {
        return group;
    }

    /**
     * Get the row index if this is a normal cell item, -1 if it's the group header row.
     * 
     * @return The row of this cell item within the group/section
     */
    public int getRow() {
        return row;
    }

    /**
     * Get the number of rows in this section.
     * 
     * @return The number of rows in the group
     */
    public int getRowCount() {
        return rowCount;
    }

    /**
     * Whether this cell item is the group header.
     * 
     * @return {@code true} if this cell item is the group header, {@code false} else
     */
    public boolean isHeader() {
        return row == -1;
    }

    /**
     * Whether this group/section is the last group
     * 
     * @return {@code true} if the group is the last group of a table, {@code false} else
     */
    public boolean isLastGroup() {
        // groupCount is the total number of sections, so with 3 groups only group 2 is last.
        return group == groupCount - 1;
    }

    /**
     * Whether this cell item is the first cell of a group.
     * 
     * @return {@code true} if the cell item is the first cell, {@code false} else
     */
    public boolean isFirstRow() {
        return row == 0;
    }

    /**
     * Whether this cell item is the last cell of a group.
     * 
     * @return {@code true} if the cell item is the last cell, {@code false} else
     */
    public boolean isLastRow() {
        return row == rowCount - 1;
    }

    /**
     * Whether this cell item is the last cell of not only the group/section but also the table.
     * 
     * @return {@code true} if this cell item is the last cell of the table, {@code false} else
     */
    public boolean isLastCell() {
        return isLastGroup() && isLastRow();
    }

    /**
     * Whether this {@link IndexPath} is treated as the same as the given one.
     * <p>
     * Two different {@link IndexPath}s are treated as same when neither of them is the first or the last row of its group.
     * 
     * @param other Another {@link IndexPath} object to compare
     * @return {@code true} if this index path is treated as the same as the given index path, {@code false} else
     */
    public boolean isSameAs(IndexPath other) {
        if (other != null) {
            // Reduces to: the same object, or both paths are middle rows (neither first nor last).
            // Group and position are ignored. Row 1 of group 0 and row 2 of group 3 match when
            // both groups have 4 rows. Row 0, or a header built with rowCount 0, never matches
            // another object.
            return other == this || (!isFirstRow() || other.isFirstRow()) && (!isLastRow() || other.isLastRow()) && !other.isFirstRow() && !other.isLastRow();
        }
        return false;
    }

    @Override
    public String toString() {
        // id is not included in the text.
        return "IndexPath [position=" + position + ", group=" + group + "/" + groupCount + ", row=" + row + "/" + rowCount + "]";
    }
}
