/*
 * List adapter for the dial-in entries on the region screen. Each row shows an entry's sessionUrl,
 * and shows a check icon only when both sessionUrl and sessionName equal the location and number
 * given at construction, which marks the current choice. newView inflates the row and stores a
 * ViewHolder in its tag, and bindView reads that holder back for every row it fills, reused ones
 * included.
 */
package com.belrazo.binder.ui.meet.dialin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.meetsdk.MeetSdk;

public class PhoneNumberAdapter extends ObjectListAdapter<MeetSdk.SessionInfo> {

    private String location;
    private String number;

    /* constructor */
    public PhoneNumberAdapter(Context context, String location, String number) {
        super(context);
        this.location = location;
        this.number = number;
    }

    /**
     * @see ObjectListAdapter#bindView(View, Context, int)
     */
    @Override
    protected void bindView(View view, Context context, int position) {
        MeetSdk.SessionInfo telesphoneNumber = getItem(position);
        // Relies on newView having set the tag; a row view built elsewhere would fail this cast.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.bind(telesphoneNumber);
    }

    /**
     * @see ObjectListAdapter#newView(Context, int, ViewGroup, int)
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dial_in_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.locationView = (TextView) view.findViewById(R.id.tv_location);
        viewHolder.selectedIcon = (ImageView) view.findViewById(R.id.iv_select);
        view.setTag(viewHolder);
        return view;
    }

    private class ViewHolder {
        public TextView locationView;
        public ImageView selectedIcon;

        public void bind(MeetSdk.SessionInfo telephoneNumber) {
            this.locationView.setText(telephoneNumber.sessionUrl);
            // TextUtils.equals treats two nulls as equal, so when no current choice was passed,
            // entries with null fields are marked.
            selectedIcon.setVisibility(
                    TextUtils.equals(telephoneNumber.sessionUrl, location) && TextUtils.equals(telephoneNumber.sessionName, number) ? View.VISIBLE : View.GONE);
        }
    }
}
