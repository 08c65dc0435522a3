/*
 * Builds the fixed Mobile Contacts entry. createView inflates the layout and keeps it in a field.
 * bindViews then sets the entry's phone icon and title. bindViews must follow createView, because
 * it reads the stored view.
 */
package com.belrazo.binder.ui.contacts2;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.RoundedImageView;

public class MobileContactsView implements ContactView {

    private View view;

    @Override
    public View createView(Fragment fragment, LayoutInflater inflater) {
        // Inflating with a null root returns the layout unattached and ignores its root layout
        // params.
        view = inflater.inflate(R.layout.item_other_contact_list, null);
        return view;
    }

    @Override
    public void bindViews() {
        RoundedImageView ivLogo = (RoundedImageView) view.findViewById(R.id.iv_logo);
        ivLogo.setBackgroundResource(R.drawable.contacts_cell_phone);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.Mobile_Contacts);
    }
}
