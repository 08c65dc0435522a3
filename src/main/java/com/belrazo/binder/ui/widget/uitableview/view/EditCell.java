package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;

/**
 * Cell whose title is an editable text field.
 */
public class EditCell extends AbstractCellView {

    private EditText editText;

    /**
     * Ctor
     * 
     * @param context
     */
    public EditCell(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // In this layout, R.id.title is an EditText.
        this.editText = (EditText) findViewById(R.id.title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_edit;
    }

    /**
     * @return The title of the cell
     */
    public String getTitle() {
        // Returns what the field holds now, including user edits.
        return editText.getText().toString();
    }

    /**
     * @param title The title to be displayed
     */
    public void setTitle(String title) {
        editText.setText(title);
    }

    /**
     * @return The title view object in the cell.
     */
    public EditText getTitleView() {
        return editText;
    }

    /**
     * @param titleResId The string resource ID of title
     */
    public void setTitle(int titleResId) {
        editText.setText(titleResId);
    }

    /**
     * @param title The hint to be displayed
     */
    public void setHint(String title) {
        // The hint shows only while the field is empty.
        editText.setHint(title);
    }

    /**
     * @param titleResId The string resource ID of the hint
     */
    public void setHint(int titleResId) {
        editText.setHint(titleResId);
    }

}
