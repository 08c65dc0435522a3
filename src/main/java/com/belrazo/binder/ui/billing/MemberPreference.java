/*
 * Preference row using layout_member_pref that shows an avatar from a stored path and initials.
 * setAvatarData stores the pair and asks for a rebind when either value changed, and
 * onBindViewHolder hands the stored pair to the avatar view.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import android.support.v7.preference.PreferenceViewHolder;

public class MemberPreference extends Preference {
    private String avatarPath;
    private String initials;
    private MXAvatarImageView avatarView;

    /**
     * Both constructors set the same layout, so rows inflated from XML and rows built in code look
     * alike.
     */
    public MemberPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public MemberPreference(Context context) {
        super(context);
        initLayout(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Each bind applies the latest stored pair, so values set before the row is shown appear
        // once it is bound.
        avatarView = (MXAvatarImageView) holder.findViewById(R.id.user_avatar);
        avatarView.setAvatar(avatarPath, initials);
    }

    /**
     * orgId is stored as the avatar path. TextUtils.equals treats two nulls as equal, so notifyChanged() runs
     * at most once, and only if the path or the initials changed.
     */
    public void setAvatarData(String orgId, String initials) {
        boolean update = false;
        if (!TextUtils.equals(orgId, avatarPath)) {
            avatarPath = orgId;
            update = true;
        }

        if (!TextUtils.equals(initials, this.initials)) {
            this.initials = initials;
            update = true;
        }

        if (update) {
            super.notifyChanged();
        }
    }

    private void initLayout(Context context) {
        super.setLayoutResource(R.layout.layout_member_pref);
    }
}
