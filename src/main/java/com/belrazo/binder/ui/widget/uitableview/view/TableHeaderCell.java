/*
 * Section header row that inflates table_header and exposes its single title TextView; setTitle
 * hides that title when given null and shows it otherwise.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;

public class TableHeaderCell extends TableCellView2 {
	private TextView titleView;

	public TableHeaderCell(Context context, IndexPath indexPath) {
		super(context, indexPath);
	}

	@Override
	protected void initViews() {
		titleView = (TextView) this.findViewById(R.id.title);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.table_header;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public String getTitle() {
		return titleView.getText().toString();
	}

	public void setTitle(String title) {
		// Only null hides the title; an empty string leaves it visible with no text.
		if (title == null) {
			titleView.setVisibility(GONE);
		} else {
			titleView.setVisibility(VISIBLE);
		}

		titleView.setText(title);
	}
}
