/*
 * Binds a MeetDateHeader to a sticky header row in the calendar list, filling its date and info
 * text views. The sticky header adapter gets a holder from provideViewHolder, then calls bindView.
 * bindView colors both texts by whether the date is today, later or earlier, writes a formatted
 * date and time, and shows the info line only for headers that are not meets.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.MeetDateHeader;

import java.util.Calendar;
import java.util.Date;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class DateHeaderSection extends ViewBinder<MeetDateHeader, DateHeaderSection.DateViewHolder> {
    private Context context;

    public DateHeaderSection(Context context) {
        this.context = context;
    }

    @Override
    public DateViewHolder provideViewHolder(View itemView) {
        return new DateViewHolder(itemView);
    }

    @Override
    public void bindView(StickyHeaderViewAdapter adapter, DateViewHolder holder, int position, MeetDateHeader entity) {
        // A null entity returns before any view is touched, so the holder keeps whatever it showed
        // before.
        if (entity == null) {
            return;
        }

        Date date = entity.getDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Today is tested first, so a time earlier today still gets the branding color rather than
        // the past color. Only times after the current instant reach the second branch, and
        // everything else gets the disabled color.
        if (DateUtils.isToday(
                date.getTime())) {
            holder.dateView.setTextColor(BrandingManager.getInstance().getBrandingColor());
            holder.infoView.setTextColor(BrandingManager.getInstance().getBrandingColor());
        } else if (date.getTime() > new Date().getTime()) {
            holder.dateView.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_color));
            holder.infoView.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_color));
        } else {
            holder.dateView.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_disable_color));
            holder.infoView.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_disable_color));
        }

        String dateTime = "";
        long time = date.getTime();
        // Today's header is the localized Today string, a space, then time, date and year. Other
        // days drop that prefix and add the weekday instead. UiUtils.getTimeFormatFlag supplies
        // the time-format flag.
        if (DateUtils.isToday(time)) {
            String today = context.getResources().getString(R.string.Today);
            dateTime = today + " ";

            dateTime += DateUtils.formatDateTime(context, time, UiUtils.getTimeFormatFlag(context)
                    | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_CAP_AMPM);
        } else {
            dateTime += DateUtils.formatDateTime(context, time, UiUtils.getTimeFormatFlag(context)
                    | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_CAP_AMPM
                    | DateUtils.FORMAT_SHOW_WEEKDAY);
        }
        holder.dateView.setText(dateTime);

        // Both branches set visibility, so the info line depends only on the current entity and
        // never carries over from an earlier binding.
        if (entity.isMeet()) {
            holder.infoView.setVisibility(View.GONE);
        } else {
            holder.infoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.mx_meet_list_item_header;
    }


    /**
     * Looks up the two text views once per inflated header so bindView can reuse them.
     */
    static class DateViewHolder extends ViewBinder.ViewHolder {
        TextView dateView;
        TextView infoView;

        public DateViewHolder(View rootView) {
            super(rootView);
            this.dateView = (TextView) rootView.findViewById(R.id.tv_date);
            this.infoView = (TextView) rootView.findViewById(R.id.tv_info);
        }
    }
}
