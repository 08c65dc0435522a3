/*
 * Static helpers that build and fill menu rows. Each row factory except newHeaderRow inflates
 * row_cell_menu, adjusts padding and container background for its variant, and calls initHolder,
 * which caches the child views in a RowCellHolder set as the view's tag. bindMenuItem later takes
 * that holder and applies a MenuItem2 to it. It may run repeatedly on one reused view, which is
 * why most settings have an explicit else branch. Header rows carry no holder, so bindHeader looks
 * up their title view on each call.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.UriUtils;

public class RowCellViews {

	public static void bindHeader(View convertView, MenuItem2 menuItem) {

		TextView tvHeaderTitle = (TextView) convertView.findViewById(R.id.tv_header_title);
		tvHeaderTitle.setText(menuItem.header);
	}

	/**
	 * Each setter checks its view for null first, since findViewById returns null when the
	 * inflated layout lacks that id.
	 */
	public static class RowCellHolder {
		public TextView title;
		public TextView value;
		public ImageView icon;
		public View divider; // disclosure indicator background
		public TextView subtitle;
		public ImageView leftIndicator;
		public ImageView providedIcon;
		public SwitchCompat toggle;

		/**
		 * A null string hides the value view; a non-null one is shown in a fixed dark blue,
		 * rgb(33, 63, 125).
		 */
		public void setValueText(CharSequence str) {
			if (value != null) {
				if (str != null) {
					value.setText(str);
					value.setTextColor(Color.rgb(33, 63, 125));
					value.setVisibility(View.VISIBLE);
				} else {
					value.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * This method only shows the icon; a null uri leaves both image and visibility as they
		 * were.
		 */
		public void setIconUri(CharSequence uri) {
			if ((icon != null) && (uri != null)) {
				icon.setImageURI(UriUtils.parseUri(uri.toString()));
				icon.setVisibility(View.VISIBLE);
			}
		}

		public void setIconResource(int resId) {
			if (icon != null) {
				icon.setImageResource(resId);
			}
		}

		public void setIconVisible(boolean bShow) {
			if (icon != null) {
				icon.setVisibility(bShow ? View.VISIBLE : View.GONE);
			}
		}

		public void setSubtitle(CharSequence text) {
			if (subtitle != null) {
				if (text != null) {
					subtitle.setText(text);
					subtitle.setVisibility(View.VISIBLE);
				} else {
					subtitle.setVisibility(View.GONE);
				}
			}
		}

		public void setChecked(boolean checked) {
			if (toggle != null) {
				toggle.setChecked(checked);
			}
		}
	}

	/**
	 * resRightPadding is a dimension resource id; 0 keeps the default row_cell_padding. The chosen
	 * value is applied to both left and right, while top and bottom keep their current values.
	 */
	private static void applyPadding(Context context, View root, int resRightPadding) {
		int padding = context.getResources().getDimensionPixelSize(
				R.dimen.row_cell_padding);
		if (resRightPadding != 0) {
			padding = context.getResources().getDimensionPixelSize(
					resRightPadding);
		}
		int bottomPadding = root.getPaddingBottom();
		int topPadding = root.getPaddingTop();
		root.setPadding(padding, topPadding, padding, bottomPadding);
	}

	/**
	 * The title text and disclosure visibility set inside the label check are set again
	 * unconditionally further down, so those later lines decide the final state.
	 */
	public static void bindMenuItem(View convertView, RowCellHolder holder, MenuItem2 menuItem,
			boolean isAction) {

		Context context = convertView.getContext();
		applyPadding(context,
				convertView,
				menuItem.getIconResId());

		if (menuItem.getLabel() != null) {
			holder.title.setText(menuItem.getLabel());

			View disclosureView = holder.divider;

			if (menuItem.isDisclosure()) {
				if (menuItem.getBackgroundResId() != 0) {
					disclosureView.setBackgroundResource(menuItem.getBackgroundResId());
				}

				disclosureView.setVisibility(View.VISIBLE);
			} else {
				disclosureView.setVisibility(View.GONE);
			}
		}

		if (menuItem.getTextColor() != 0) {
			holder.title.setTextColor(menuItem.getTextColor());
		} else {
			holder.title.setTextColor(Color.BLACK);
		}

		holder.title.setText(menuItem.getLabel());
		holder.setValueText(menuItem.getDetail());
		holder.divider.setVisibility(menuItem.isDisclosure() ? View.VISIBLE : View.GONE);

		if (menuItem.getBackgroundResId() != 0) {
			holder.divider.setBackgroundResource(menuItem.getBackgroundResId());
		}

		holder.setSubtitle(menuItem.getSubtitle());

		// The URI is set here and again in the chain below when no drawable resource is given; a
		// non-zero iconDrawableResId then replaces the image.
		if (menuItem.getIconPath() != null) {
			holder.setIconUri(menuItem.getIconPath());
		}

		// Icon priority: iconDrawableResId, then iconPath, then the fallback resource, otherwise hidden.
		// Every branch sets visibility.
		if (menuItem.getIconDrawableResId() != 0) {
			holder.setIconResource(menuItem.getIconDrawableResId());
			holder.setIconVisible(true);
		} else {
			if (menuItem.getIconPath() != null) {
				holder.setIconUri(menuItem.getIconPath());
			} else if (menuItem.getFallbackIconResId() != 0) {
				holder.setIconResource(menuItem.getFallbackIconResId());
				holder.setIconVisible(true);
			} else {
				holder.setIconVisible(false);
			}
		}

		// Bordered icons get the image_frame background; otherwise the background is cleared, so a
		// reused view drops an earlier frame.
		if (holder.icon != null) {
			if (menuItem.bordered) {
				holder.icon.setBackgroundResource(R.drawable.image_frame);
			} else {
				holder.icon.setBackgroundDrawable(null);
			}
		}

		// Without autosize, the icon is forced to a square of row_cell_icon_height pixels on each
		// side, using new RelativeLayout parameters.
		if (!menuItem.isAutoSize()) {
			int maxHeight = holder.icon.getContext().getResources().getDimensionPixelSize(
					R.dimen.row_cell_icon_height);
			holder.icon.setLayoutParams(new RelativeLayout.LayoutParams(maxHeight, maxHeight));
		}

		// An accessoryResId of 0 hides the extra icon; otherwise the icon is shown with that
		// resource as its background.
		if (menuItem.getAccessoryResId() == 0) {
			holder.providedIcon.setVisibility(View.GONE);
		} else {
			holder.providedIcon.setVisibility(View.VISIBLE);
			holder.providedIcon.setBackgroundResource(menuItem.getAccessoryResId());
		}

		MenuItem2.CellWidgetType widgetType = menuItem.getWidgetType();

		if (widgetType == MenuItem2.CellWidgetType.Switch) {
			holder.toggle.setVisibility(View.VISIBLE);
			// The old listener is removed first so a reused switch never keeps the previous item's
			// listener. Because the new listener is attached before setChecked, it is called if
			// this call changes the switch state.
			holder.toggle.setOnCheckedChangeListener(null);

			if (menuItem.getCheckedListener() != null) {
				holder.toggle.setOnCheckedChangeListener(menuItem.getCheckedListener());
			}

			holder.setChecked(menuItem.isChecked());
		} else {
			holder.toggle.setVisibility(View.GONE);
		}
	}

	/**
	 * Cell rows get the cell background and cell padding.
	 */
	public static View newCellRow(Context context) {
		View root = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
		View container = root.findViewById(R.id.layout_row_cell_menu);
		applyCellPadding(context, root);
		container.setBackgroundResource(R.drawable.cell);
		initHolder(root);

		return root;
	}

	/**
	 * Overwrites all four paddings, including any top padding that came from the layout.
	 */
	private static void applyCellPadding(Context context, View root) {
		int padding = context.getResources().getDimensionPixelSize(
				R.dimen.row_cell_padding);
		int bottomPadding = context.getResources().getDimensionPixelSize(
				R.dimen.row_cell_top_padding);
		root.setPadding(padding, 0, padding, bottomPadding);
	}

	public static View newStandaloneRow(Context context) {
		return createRow(context, true);
	}

	public static View newTopRow(Context context) {
		return createRow(context, false);
	}

	/**
	 * Standalone rows look like cell rows; top rows only swap in the cell_top background and keep
	 * the layout's own padding.
	 */
	protected static View createRow(Context context, boolean standaloneCell) {
		View root = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
		View container = root.findViewById(R.id.layout_row_cell_menu);
		
		if (standaloneCell) {
			container.setBackgroundResource(R.drawable.cell);
			applyCellPadding(context, root);
		} else {
			container.setBackgroundResource(R.drawable.cell_top);
		}
		
		initHolder(root);
		return root;
	}

	public static View newHeaderRow(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.row_cell_header, null);
	}

	/**
	 * Keeps the layout's container background and sets only side padding, with top and bottom set
	 * to 0.
	 */
	public static View newPlainRow(Context context) {
		View root = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
		int rightPadding = context.getResources().getDimensionPixelSize(
				R.dimen.row_cell_padding);
		root.setPadding(rightPadding, 0, rightPadding, 0);
		initHolder(root);
		return root;
	}

	/**
	 * Clears both the root padding and the container background, giving a row with no frame.
	 */
	public static View newBorderlessRow(Context context) {
		View root = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
		root.setPadding(0, 0, 0, 0);
		View container = root.findViewById(R.id.layout_row_cell_menu);
		container.setBackgroundResource(0);
		initHolder(root);
		
		return root;
	}

	/**
	 * Must run on every row that is later given to bindMenuItem, since MenuItemAdapter reads this
	 * holder back from the view tag.
	 */
	public static void initHolder(View convertView) {
		RowCellHolder holder = new RowCellHolder();
		holder.title = (TextView) convertView.findViewById(R.id.tv_row_label);
		holder.value = (TextView) convertView.findViewById(R.id.tv_row_provided_value);
		holder.divider = convertView.findViewById(R.id.iv_disclosure_row_simple_text);
		holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		holder.subtitle = (TextView) convertView.findViewById(R.id.tv_row_subtitle);
		holder.leftIndicator = (ImageView) convertView.findViewById(R.id.iv_left_indicator);
		holder.providedIcon = (ImageView) convertView.findViewById(R.id.iv_provided_icon);
		holder.toggle = (SwitchCompat) convertView.findViewById(R.id.btn_switch);
		convertView.setTag(holder);
	}
}
