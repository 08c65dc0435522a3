/*
 * Binds one day cell of the calendar strip from a MeetingHeader, gives each cell a fixed size and
 * forwards clicks to a listener. Binding shows the day number and short weekday name, an event
 * indicator, a branded border on the selected position and a tinted background on weekends.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.MeetingHeader;
import com.belrazo.binder.ui.widget.ClickableViewHolder;

import java.util.Calendar;

public class CalendarViewHolder extends ClickableViewHolder {

    public View itemView;
    public TextView dayNumberView;
    public TextView weekNameView;
    public ImageView eventIndicatorView;
    public LinearLayout backgroundLayout;
    private OnItemClickListener listener;
    private Context context;

    /**
     * Replaces the item's layout params with FrameLayout params of the given size, so every cell
     * has the same width and height.
     */
    public CalendarViewHolder(Context context, View itemView, int itemWidth, int itemHeight, OnItemClickListener listener) {
        super(itemView);

        this.context = context;
        this.itemView = itemView;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        this.itemView.setLayoutParams(lp);
        dayNumberView = (TextView) itemView.findViewById(R.id.tv_day_number);
        weekNameView = (TextView) itemView.findViewById(R.id.tv_week_name);
        eventIndicatorView = (ImageView) itemView.findViewById(R.id.iv_event_indicator);
        backgroundLayout = (LinearLayout) itemView.findViewById(R.id.layoutBackground);
        this.listener = listener;
    }

    @Override
    public void bindItem(Object item, int position, int selectPosition) {
      // A hidden header collapses the cell with GONE, so it takes no space.
      if (((MeetingHeader) item).isHidden()) {
        itemView.setVisibility(View.GONE);
      } else {
        itemView.setVisibility(View.VISIBLE);
        Calendar cal = Calendar.getInstance();
        cal.setTime(((MeetingHeader) item).getDate());
        // %td gives the two-digit day of month and %ta the locale's short weekday name.
        dayNumberView.setText(String.format("%td", cal));
        weekNameView.setText(String.format("%ta", cal));
        // INVISIBLE keeps the indicator's space, so cells with and without meets stay aligned.
        eventIndicatorView.setVisibility(((MeetingHeader) item).isMeetExist() ? View.VISIBLE : View.INVISIBLE);
        if(position==selectPosition){
          backgroundLayout.setBackgroundResource(R.drawable.calendar_item_border_bg);
          // The border resource must be a GradientDrawable for this cast; its stroke is set to 2dp
          // in the branding colour.
          GradientDrawable drawable = (GradientDrawable) backgroundLayout.getBackground();
          drawable.setStroke(UiUtils2.dpToPx(backgroundLayout.getContext(), 2),
              BrandingManager.getInstance().getBrandingColor());
        }else{
          // Resource 0 clears the background of cells that are not selected.
          backgroundLayout.setBackgroundResource(0);
        }
        int weekDay = cal.get(Calendar.DAY_OF_WEEK);
        if (weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY) {
          // Saturday and Sunday get the weekend colour; other days clear the background so
          // recycled cells do not keep it.
          itemView.setBackgroundColor(context.getResources().getColor(R.color.weekend_item_bg));
        } else {
          itemView.setBackgroundDrawable(null);
        }
      }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
