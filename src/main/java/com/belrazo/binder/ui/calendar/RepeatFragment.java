/*
 * Lets the user edit a recurrence rule passed in as a Parceler-wrapped RepeatEntity argument, then
 * hands the edited entity back to the calling activity. onCreate unwraps the entity. onViewCreated
 * binds the views and posts applyFrequency so it runs after the view is laid out, when
 * setupMonthGrid can read titleContainer's width. applyFrequency shows the controls for the
 * current frequency type and refills the weekly list or monthly grid from the entity's selected
 * days. Item taps, the frequency dialog and the interval dialog all write into the same
 * repeatEntity and refresh the summary text, and Confirm returns that entity with RESULT_OK.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.parceler.Parcels;

public class RepeatFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider {
    private static final String TAG = RepeatFragment.class.getSimpleName();
    private RelativeLayout titleContainer;
    private RelativeLayout dailyContainer;

    private TextView frequencyText;
    private TextView infoText;
    private TextView dayText;

    private ListView weeklyListView;
    private WeeklyAdapter weeklyAdapter;
    private List<DayItem> weekDays;

    private GridView monthlyGridView;
    private MonthAdapter monthlyAdapter;
    private List<DayItem> monthDays;
    /**
     * COLUMN_COUNT is the number of grid cells per row. SPACING_DP is the gap between cells in dp,
     * used both to size each cell and to add row gaps to the grid height.
     */
    private static int COLUMN_COUNT = 7;
    private static int SPACING_DP = 1;

    /**
     * Working copy of the rule, shared by every handler in this fragment. Dialogs and item taps
     * change it in place, and onConfirm returns this same object.
     */
    private RepeatEntity repeatEntity;

    /**
     * Frequency picked in the frequency dialog, stored as the dialog row minus one.
     */
    private int selectedFrequency;

    /**
     * One weekly row or monthly cell. title is both the shown label and the exact string stored in
     * the entity's selected days, and selected flips on each tap.
     */
    public class DayItem {
        public String title;
        public boolean selected;

        public DayItem(String title, boolean isSelect) {
            this.title = title;
            selected = isSelect;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the argument key "RepeatEntity", the same key onConfirm uses for the result.
        // getArguments() returns null when no arguments were set, and this line then throws.
        repeatEntity = Parcels.unwrap(super.getArguments().getParcelable("RepeatEntity"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repeat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Deferred rather than called directly, because the monthly branch sizes its cells from
        // titleContainer.getWidth(), which stays 0 until layout has run.
        postFrequencyUpdate();
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        // onClick routes btn_left_text to onCancel and btn_right_text to onConfirm.
        return new ActionBarCallback() {

            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Repeat);
                actionbar.setLeftText(R.string.Cancel);
                actionbar.setRightTextBold(R.string.Confirm);
            }
        };
    }

    private void bindViews(View view) {
        frequencyText = (TextView) view.findViewById(R.id.frequency_tv);
        infoText = (TextView) view.findViewById(R.id.info_tv);

        titleContainer = (RelativeLayout) view.findViewById(R.id.title_container);
        // Both rows report to onClick: the title row opens the frequency dialog and the daily row
        // opens the interval dialog.
        titleContainer.setOnClickListener(this);
        dailyContainer = (RelativeLayout) view.findViewById(R.id.daily_container);
        dailyContainer.setOnClickListener(this);
        dayText = (TextView) view.findViewById(R.id.day_tv);

        weeklyListView = (ListView) view.findViewById(R.id.weekly_list_view);
        monthlyGridView = (GridView) view.findViewById(R.id.monthly_grid_view);
    }

    private void postFrequencyUpdate() {
        monthlyGridView.post(new Runnable() {

            @Override
            public void run() {
                // With a null entity the view stays as inflated and no controls are set up.
                if (repeatEntity != null) {
                    applyFrequency(repeatEntity.getFreqType());
                }
            }
        });
    }

    private void setupMonthGrid() {
        // The list is reused across calls and cleared so that a repeated setup does not append a
        // second set of days.
        if (monthDays == null) {
            monthDays = new ArrayList<>();
        }
        monthDays.clear();

        // init data
        for (int i = 1; i <= 31; i++) {
            if (repeatEntity != null && repeatEntity.getSelectDays() != null) {
                monthDays.add(
                        new DayItem(String.valueOf(i),
                                repeatEntity.getSelectDays().contains(String.valueOf(i))));
            }
        }

        // set height
        int rowCount = (int) Math.ceil((double) monthDays.size() / COLUMN_COUNT);

        // Splits the title row's width into seven columns after removing six gaps. Example: a
        // width of 1080px with 1dp = 3px gives (1080 - 18) / 7 = 151px after integer division.
        int viewWidth = titleContainer.getWidth();
        int itemWidth = (viewWidth - (COLUMN_COUNT - 1) * UiUtils2.dpToPx(getActivity(), SPACING_DP)) / COLUMN_COUNT;

        // The adapter is built once with the first computed cell width, so later calls reuse that
        // width.
        if (monthlyAdapter == null) {
            monthlyAdapter = new MonthAdapter(getActivity(), itemWidth);
        }
        monthlyAdapter.clear();
        monthlyAdapter.addAll(monthDays);
        monthlyGridView.setAdapter(monthlyAdapter);
        monthlyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                // Toggles the tapped day, then rebuilds the entity's select days from every
                // selected item in grid order. Monthly selections are therefore stored as
                // day-number strings such as "1" or "15".
                if (monthDays != null) {
                    monthDays.get(position).selected = !monthDays.get(position).selected;
                    if (monthlyAdapter != null) {
                        monthlyAdapter.notifyDataSetChanged();
                    }
                    ArrayList<String> selectedDays = new ArrayList<>();
                    for (DayItem item : monthDays) {
                        if (item.selected) {
                            selectedDays.add(item.title);
                        }
                    }
                    repeatEntity.setSelectDays(selectedDays);

                    updateInfoText();
                }
            }
        });

        // measure(0, 0) passes UNSPECIFIED specs, so the first cell reports its natural height.
        // The grid is then sized to show every row without scrolling. Example: 5 rows of 150px
        // with 3px gaps gives 750 + 12 = 762px.
        int totalHeight = 0;
        if (monthlyAdapter.getCount() > 0) {
            View listItem = monthlyAdapter.getView(0, null, monthlyGridView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight() * rowCount;
        }

        ViewGroup.LayoutParams params = monthlyGridView.getLayoutParams();
        params.height = totalHeight + (rowCount - 1) * UiUtils2.dpToPx(getActivity(), SPACING_DP);
        monthlyGridView.setLayoutParams(params);
    }

    private void setupWeekList() {
        // The adapter is reused across frequency changes and cleared so that its rows are not
        // added twice.
        if (weeklyAdapter == null) {
            weeklyAdapter = new WeeklyAdapter(getActivity());
        }
        weeklyAdapter.clear();

        if (weekDays == null) {
            weekDays = new ArrayList<>();
        }
        weekDays.clear();

        // init data
        if (repeatEntity != null && repeatEntity.getSelectDays() != null) {
            weekDays.add(new DayItem(UiUtils.getWeekdayName(1),
                    repeatEntity.getSelectDays().contains(UiUtils.getWeekdayName(1))));
            weekDays.add(new DayItem(UiUtils.getWeekdayName(2),
                    repeatEntity.getSelectDays().contains(UiUtils.getWeekdayName(2))));
            weekDays.add(new DayItem(UiUtils.getWeekdayName(3),
                    repeatEntity.getSelectDays().contains(UiUtils.getWeekdayName(3))));
            weekDays.add(new DayItem(UiUtils.getWeekdayName(4),
                    repeatEntity.getSelectDays().contains(UiUtils.getWeekdayName(4))));
            weekDays.add(new DayItem(UiUtils.getWeekdayName(5),
                    repeatEntity.getSelectDays().contains(UiUtils.getWeekdayName(5))));
            weekDays.add(new DayItem(UiUtils.getWeekdayName(6),
                    repeatEntity.getSelectDays().contains(UiUtils.getWeekdayName(6))));
            weekDays.add(new DayItem(UiUtils.getWeekdayName(7),
                    repeatEntity.getSelectDays().contains(UiUtils.getWeekdayName(7))));
        }

        weeklyAdapter.addAll(weekDays);
        weeklyListView.setAdapter(weeklyAdapter);
        weeklyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                // Same toggle-and-rebuild as the grid: the select days become the weekday names of
                // every checked row, in list order.
                if (weekDays != null) {
                    weekDays.get(position).selected = !weekDays.get(position).selected;
                    if (weeklyAdapter != null) {
                        weeklyAdapter.notifyDataSetChanged();
                    }
                    ArrayList<String> selectedDays = new ArrayList<>();
                    for (DayItem item : weekDays) {
                        if (item.selected) {
                            selectedDays.add(item.title);
                        }
                    }
                    repeatEntity.setSelectDays(selectedDays);
                    updateInfoText();
                }
            }
        });

        // Sums each row's unconstrained height plus the dividers between rows, so the list shows
        // all seven rows at full height. Example: 7 rows of 120px with 2px dividers gives 840 + 12
        // = 852px.
        int totalHeight = 0;
        for (int i = 0; i < weeklyAdapter.getCount(); i++) {
            View listItem = weeklyAdapter.getView(i, null, weeklyListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = weeklyListView.getLayoutParams();
        params.height = totalHeight + (weeklyListView.getDividerHeight() * (weeklyListView.getCount() - 1));
        weeklyListView.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        // Clicks from the two container rows and the two action bar buttons all land here and are
        // told apart by view id.
        int vId = view.getId();
        if (vId == R.id.title_container) {
            showFrequencyDialog();
        } else if (vId == R.id.daily_container) {
            showIntervalDialog();
        } else if (R.id.btn_left_text == vId) {
            onCancel();
        } else if (R.id.btn_right_text == vId) {
            onConfirm();
        }
    }

    private void showFrequencyDialog() {
        final String[] repeatArray = new String[]{
                getString(R.string.Never),
                getString(R.string.Daily),
                getString(R.string.Weekly),
                getString(R.string.Monthly)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(getString(R.string.Frequency));
        // Row i stands for frequency type i - 1: Never is FREQ_NONE (-1), then Daily, Weekly and
        // Monthly, the order of the RepeatEntity FREQ_ values from 0.
        builder.setSingleChoiceItems(repeatArray,
                repeatEntity.getFreqType() + 1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedFrequency = which - 1;
                        // Picking the row already checked only closes the dialog. A new type must
                        // be set before resetDefaultDays, because that method reads the new type
                        // to choose today's weekday, today's day of month, or no days. After that,
                        // applyFrequency rebuilds the controls.
                        if (selectedFrequency != repeatEntity.getFreqType()) {
                            repeatEntity.setFreqType(selectedFrequency);
                            repeatEntity.resetRepeat();
                            resetDefaultDays();
                            applyFrequency(repeatEntity.getFreqType());
                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showIntervalDialog() {
        // Interval choices run from "1" to "30". The checked row is the interval minus one, so
        // interval 3 checks row 2, and choosing row which stores which + 1.
        String[] intervalArray = new String[30];
        for (int i = 0; i < 30; i++) {
            intervalArray[i] = String.valueOf(i + 1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        // Only daily and weekly get a title, because those are the only types for which
        // applyFrequency shows the interval row that opens this dialog.
        if (repeatEntity.getFreqType() == RepeatEntity.FREQ_DAILY) {
            builder.setTitle(getString(R.string.Daily));
        } else if (repeatEntity.getFreqType() == RepeatEntity.FREQ_WEEKLY) {
            builder.setTitle(getString(R.string.Weekly));
        }
        builder.setSingleChoiceItems(intervalArray,
                repeatEntity.getInterval() - 1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        repeatEntity.setInterval(which + 1);

                        updateIntervalText();
                        updateInfoText();

                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Example: if getScreenSize reports a max of 1920px, the cap is 1152px.
        int tableHeight = (int) (UiUtils2.getScreenSize(getActivity()).max * .6);
        // The dialog is capped at 60% of the screen height. WRAP_CONTENT is used when the display
        // is shorter than that cap.
        if (metrics.heightPixels < tableHeight) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, tableHeight);
        }
        dialog.show();
    }

    private void updateIntervalText() {
        // An interval of 1 uses the singular string, and other values use a formatted plural; for
        // example, weekly with interval 3 gives number_Weeks with "3". Other types leave dayText
        // unchanged.
        if (repeatEntity.getFreqType() == RepeatEntity.FREQ_DAILY) {
            if (repeatEntity.getInterval() == 1) {
                dayText.setText(getString(R.string.Day));
            } else {
                dayText.setText(getString(R.string.number_Days, String.valueOf(repeatEntity.getInterval())));
            }
        } else if (repeatEntity.getFreqType() == RepeatEntity.FREQ_WEEKLY) {
            if (repeatEntity.getInterval() == 1) {
                dayText.setText(getString(R.string.Week));
            } else {
                dayText.setText(getString(R.string.number_Weeks, String.valueOf(repeatEntity.getInterval())));
            }
        }
    }

    private void applyFrequency(int freqType) {
        // The summary is cleared first and rebuilt at the end by updateInfoText. Weekly shows both
        // the interval row and the weekday list, while monthly hides the interval row. A type
        // matching no branch changes no visibility.
        infoText.setText("");
        if (freqType == RepeatEntity.FREQ_NONE) {
            dailyContainer.setVisibility(View.GONE);
            weeklyListView.setVisibility(View.GONE);
            monthlyGridView.setVisibility(View.GONE);
            frequencyText.setText(getString(R.string.Never));
        } else if (freqType == RepeatEntity.FREQ_DAILY) {
            dailyContainer.setVisibility(View.VISIBLE);
            weeklyListView.setVisibility(View.GONE);
            monthlyGridView.setVisibility(View.GONE);
            frequencyText.setText(getString(R.string.Daily));
            updateIntervalText();
        } else if (freqType == RepeatEntity.FREQ_WEEKLY) {
            dailyContainer.setVisibility(View.VISIBLE);
            weeklyListView.setVisibility(View.VISIBLE);
            monthlyGridView.setVisibility(View.GONE);
            frequencyText.setText(getString(R.string.Weekly));
            updateIntervalText();
            setupWeekList();
        } else if (freqType == RepeatEntity.FREQ_MONTHLY) {
            dailyContainer.setVisibility(View.GONE);
            weeklyListView.setVisibility(View.GONE);
            monthlyGridView.setVisibility(View.VISIBLE);
            frequencyText.setText(getString(R.string.Monthly));
            setupMonthGrid();
        }
        updateInfoText();
    }

    private void onCancel() {
        UiUtils2.finishWithTransition(getActivity());
    }

    private void onConfirm() {
        // Weekly and monthly rules need at least one selected day. With none, Confirm does nothing
        // and the screen stays open, and a null entity also makes Confirm do nothing.
        if (repeatEntity != null) {
            if (repeatEntity.getFreqType() == RepeatEntity.FREQ_WEEKLY ||
                    repeatEntity.getFreqType() == RepeatEntity.FREQ_MONTHLY) {
                if (repeatEntity.getSelectDays().size() <= 0) {
                    return;
                }
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Wrapped under the same key and in the same way as the incoming argument, so the
            // caller can unwrap it as onCreate does.
            bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            intent.putExtras(bundle);
            UiUtils2.setResultAndFinish(getActivity(), Activity.RESULT_OK, intent);
        }
    }

    private void updateInfoText() {
        // The summary is derived from the whole entity, so it is refreshed after any change to
        // frequency, interval or days.
        infoText.setText(BinderUiUtils.getRecurrenceDescription(repeatEntity));
    }

    private void resetDefaultDays() {
        // Seeds one default day from the current date and time: today's weekday name for weekly
        // (for example, DAY_OF_WEEK 2 on a Monday), or today's day of month as a string for
        // monthly (for example, "15"). Never and daily get an empty list. These formats match what
        // setupWeekList and setupMonthGrid look up.
        Calendar c = new GregorianCalendar();
        List<String> defaultList = new ArrayList<>();
        if (repeatEntity.getFreqType() == RepeatEntity.FREQ_WEEKLY) {
            defaultList.add(UiUtils.getWeekdayName(c.get(Calendar.DAY_OF_WEEK)));
        } else if (repeatEntity.getFreqType() == RepeatEntity.FREQ_MONTHLY) {
            defaultList.add(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        }
        repeatEntity.setSelectDays(defaultList);
    }
}
