/*
 * Renders CheckableMember entries as people_list_item rows with a checkbox. newView inflates the
 * row, caches its child views in a MemberViewHolder and stores that holder as the view's tag.
 * bindView reads the tag back, so it only works on views made by newView. The chatWithBot flag is
 * read at bind time, so changing it affects a row only when that row is bound again.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

public class BizGroupMemberAdapter
		extends FilterableArrayAdapter<CheckableMember> {
	/**
	 * When true, bindView hides every row's checkbox, but the checked state is still written to
	 * it.
	 */
	private boolean chatWithBot = false;

	private class MemberViewHolder {
		TextView name;
		MXAvatarImageView avatar;
		ImageButton callButton;
		TextView status;
		TextView subtitle;
		TextView catalog;
		CheckBox checkBox;
	}

	public BizGroupMemberAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindView(View convertView,
			Context context,
			int position) {
		CheckableMember bizGroupMember = super.getItem(position);
		MemberViewHolder holder = (MemberViewHolder) convertView.getTag();
		// The catalog header, call button and status are hidden on every bind, so a reused view
		// never shows them.
		holder.catalog.setVisibility(View.GONE);
		holder.name.setText(bizGroupMember.getDisplayName());
		holder.avatar.setShapeType(0);
		holder.avatar.setAvatarOrInitial(bizGroupMember.getPicture2x(),
				NameUtils.getNameInitials(bizGroupMember));
		holder.callButton.setVisibility(View.GONE);
		if (chatWithBot) {
			holder.checkBox.setVisibility(View.GONE);
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		holder.checkBox.setChecked(bizGroupMember.isChecked());
		holder.status.setVisibility(View.GONE);
		String orgName = bizGroupMember.getGroupName();
		String title = bizGroupMember.getTitle();
		String subtitle;
		// The subtitle falls back in order: "org | title" when both are set, e.g. "Sales | Lead",
		// then the org alone, then the title alone, then the email.
		if (!TextUtils.isEmpty(orgName) && !TextUtils.isEmpty(title)) {
			subtitle = String.format("%s | %s", orgName, title);
		} else if (!TextUtils.isEmpty(orgName)) {
			subtitle = orgName;
		} else if (!TextUtils.isEmpty(title)) {
			subtitle = title;
		} else {
			subtitle = bizGroupMember.getEmail();
		}
		// The email may also be empty or null, and in that case the subtitle line is hidden.
		if (!TextUtils.isEmpty(subtitle)) {
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(subtitle);
		} else {
			holder.subtitle.setVisibility(View.GONE);
		}
	}

	@Override
	protected View newView(Context context,
			int position,
			ViewGroup parent,
			int resource) {
		MemberViewHolder holder = new MemberViewHolder();
		View convertView = LayoutInflater.from(context).inflate(R.layout.people_list_item, null);
		holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
		holder.name = (TextView) convertView.findViewById(R.id.tv_title);
		holder.subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
		holder.avatar = (MXAvatarImageView) convertView.findViewById(R.id.user_avatar);
		holder.callButton = (ImageButton) convertView.findViewById(R.id.btn_call);
		holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		holder.status = (TextView) convertView.findViewById(R.id.tv_status);
		// The status text is set once at creation, and bindView always hides the status view.
		holder.status.setText(R.string.Pending);
		ViewRecycler.trackView(this, convertView);
		convertView.setTag(holder);
		return convertView;
	}

	public void setChatWithBot(boolean withBot) {
		chatWithBot = withBot;
	}

}
