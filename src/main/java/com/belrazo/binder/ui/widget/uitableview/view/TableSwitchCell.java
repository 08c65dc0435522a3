/*
 * Row with a title and a BrandingSwitch, inflated from table_cell_switch. initViews first lets the
 * parent set up its views, then finds the title and the switch, and the getters and setters
 * forward to those two views.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;

public class TableSwitchCell extends AbstractCellView {
	private TextView titleView;
	private BrandingSwitch switchView;

	public TableSwitchCell(Context context, IndexPath indexPath) {
		super(context, indexPath);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Passes the enabled state on to the title and the switch so both show as disabled. It
		// depends on initViews having already found them.
		super.setEnabled(enabled);
		titleView.setEnabled(enabled);
		switchView.setEnabled(enabled);
	}

	@Override
	protected void initViews() {
		super.initViews();
		titleView = (TextView) this.findViewById(R.id.title);
		switchView = (BrandingSwitch) this.findViewById(R.id.btn_switch);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.table_cell_switch;
	}

	public String getTitle() {
		return titleView.getText().toString();
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public boolean isOn() {
		return switchView.isChecked();
	}

	public void setStateOn(boolean isOn) {
		switchView.setChecked(isOn);
	}
}
