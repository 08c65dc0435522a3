/*
 * Screen for choosing when a repeating meet stops: never, or on a picked date. onCreate unwraps
 * the RepeatEntity from the arguments and builds a default end at the close of the meet's start
 * day. bindViews then shows the entity's current end type. Taps on the options and on the date
 * text edit the entity in place through selectEndType and onDateSet. Confirm returns the edited
 * entity as the activity result, and Cancel finishes without one.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.parceler.Parcels;

public class RepeatEndFragment extends BaseFragment2
        implements View.OnClickListener, ActionBarProvider, com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {

    private RelativeLayout neverLayout;
    private ImageView neverSelectIcon;
    private RelativeLayout onDateLayout;
    private ImageView onDateSelectIcon;
    private TextView dateText;

    private RepeatEntity repeatEntity;
    /**
     * Last millisecond of the meet's start day, used as the default end date and as the earliest
     * date the picker allows.
     */
    private Calendar endCalendar;

    /**
     * Tag used to show the picker dialog and to find it again in onResume.
     */
    private final String dialogTag = "Datepickerdialog";

    public static String DATE_FORMAT = "yyyy-MM-dd";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the entity under the same "RepeatEntity" key that onConfirm writes back.
        repeatEntity = (RepeatEntity) Parcels.unwrap(super.getArguments().getParcelable("RepeatEntity"));

        endCalendar = new GregorianCalendar();
        endCalendar.setTimeInMillis(super.getArguments().getLong("extra_schedule_meet_start_time"));
        // Moving to 23:59:59.999 makes an end on the start day include that whole day. For
        // example, a start at 10:15 becomes 23:59:59.999 on the same date.
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 59);
        endCalendar.set(Calendar.MILLISECOND, 999);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repeat_end, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.End_Repeat);
                actionbar.setLeftText(R.string.Cancel);
                actionbar.setRightTextBold(R.string.Confirm);
            }
        };
    }

    private void bindViews(View view) {

        neverLayout = (RelativeLayout) view.findViewById(R.id.never_layout);
        neverLayout.setOnClickListener(this);

        onDateLayout = (RelativeLayout) view.findViewById(R.id.on_date_layout);
        onDateLayout.setOnClickListener(this);

        dateText = (TextView) view.findViewById(R.id.date_tv);
        dateText.setOnClickListener(this);

        neverSelectIcon = (ImageView) view.findViewById(R.id.never_select_iv);
        onDateSelectIcon = (ImageView) view.findViewById(R.id.on_date_select_iv);

        // selectEndType needs the views looked up above, so this call must stay last.
        selectEndType(repeatEntity.getEndType());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks with the action bar text ids go through this listener as well as the option rows.
        if (R.id.btn_left_text == id) {
            onCancel();
        } else if (R.id.btn_right_text == id) {
            onConfirm();
        } else if (R.id.never_layout == id) {
            selectEndType(RepeatEntity.END_NEVER);
        } else if (R.id.on_date_layout == id) {
            selectEndType(RepeatEntity.END_ON_DATE);
        } else if (R.id.date_tv == id) {
            showDatePicker();
        }
    }

    private void selectEndType(int endType) {
        repeatEntity.setEndType(endType);
        if (endType == RepeatEntity.END_NEVER) {
            neverSelectIcon.setVisibility(View.VISIBLE);
            onDateSelectIcon.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
        } else if (endType == RepeatEntity.END_ON_DATE) {
            neverSelectIcon.setVisibility(View.GONE);
            onDateSelectIcon.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.VISIBLE);

            // An end date that is already set is kept when the user switches to On date. Only when
            // none exists is the endCalendar default shown and stored.
            if (repeatEntity != null && repeatEntity.getEndDate() != null) {
                showEndDate(repeatEntity.getEndDate());
            } else {
                Date date = endCalendar.getTime();
                showEndDate(date);
                repeatEntity.setEndDate(date);
            }
        }
    }

    private void onCancel() {
        UiUtils2.finishWithTransition(getActivity());
    }

    /**
     * Nothing is returned if no entity was loaded; otherwise the caller receives RESULT_OK with
     * the wrapped entity.
     */
    private void onConfirm() {
        if (repeatEntity != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            intent.putExtras(bundle);
            UiUtils2.setResultAndFinish(getActivity(), Activity.RESULT_OK, intent);
        }
    }

    //Show a DatePicker Dialog
    private void showDatePicker() {
        // The picker opens on today's date but setMinDate stops it from going before endCalendar.
        Calendar calendar = Calendar.getInstance();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog =
                com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setAccentColor(BrandingManager.getInstance().getBrandingColor());
        datePickerDialog.setMinDate(endCalendar);
        datePickerDialog.show(getActivity().getFragmentManager(), dialogTag);
    }

    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // The picked day is stored at 23:59:59.999 like the default, so a repeat ending that day
        // still covers all of it.
        calendar.set(year, month, day, 23, 59, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        showEndDate(calendar.getTime());
        if (repeatEntity != null){
            repeatEntity.setEndDate(calendar.getTime());
        }
    }

    private void showEndDate(Date date) {
        // Uses the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        String dateStr = sdf.format(date);
        dateText.setText(dateStr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A picker dialog that the fragment manager restored after recreation is found by its tag
        // and attached to this fragment again, so a date chosen in it still reaches onDateSet.
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd= (com.wdullaer.materialdatetimepicker.date.DatePickerDialog)getActivity().getFragmentManager().findFragmentByTag(dialogTag);
        if(dpd != null) {
            dpd.setOnDateSetListener(this);
        }
    }
}
