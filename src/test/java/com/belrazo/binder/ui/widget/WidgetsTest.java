package com.belrazo.binder.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.indexFastScrollView.IndexFastScrollSectionView;
import com.belrazo.binder.ui.widget.indexFastScrollView.util.SectionMatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The search field and the fast-scroll index of the people list, inflated from its layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {
    private View root;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = LayoutInflater.from(activity).inflate(R.layout.fragment_people_list, null);
        layout();
    }

    private void layout() {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void searchFieldClearsWhenItsIconIsTapped() {
        ClearableEditText field = (ClearableEditText) root.findViewById(R.id.search_query);
        final StringBuilder events = new StringBuilder();
        field.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onClear() {
                events.append("clear;");
            }

            @Override
            public void onTextChanged(String text) {
                events.append("text:").append(text).append(';');
            }
        });

        field.setText("bob");
        assertNotNull(field.getCompoundDrawables()[2]);
        tap(field, field.getWidth() - field.getPaddingRight() - 1, field.getHeight() / 2f);

        assertEquals("", field.getText().toString());
        assertNull(field.getCompoundDrawables()[2]);
        assertEquals("text:bob;text:;clear;", events.toString());
    }

    /** Sections A to D over a sorted list, the way the contact adapters index it. */
    private static class NameAdapter extends ArrayAdapter<String> implements SectionIndexer {
        private final String[] sections = {"A", "B", "C", "D"};

        NameAdapter(Activity context, String... names) {
            super(context, android.R.layout.simple_list_item_1, names);
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                if (SectionMatcher.isMatch(getItem(i), sections[section])) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return getItem(position).charAt(0) - 'A';
        }
    }

    @Test
    public void fastScrollIndexJumpsTheListToTheTouchedSection() {
        ListView list = (ListView) root.findViewById(android.R.id.list);
        IndexFastScrollSectionView index = (IndexFastScrollSectionView) root.findViewById(R.id.fast_scroll_section_view);
        String[] names = new String[40];
        for (int i = 0; i < names.length; i++) {
            names[i] = (char) ('A' + i / 10) + "name" + i;
        }
        NameAdapter adapter = new NameAdapter((Activity) root.getContext(), names);
        list.setAdapter(adapter);
        index.setListview(list);
        index.setAdapter(adapter);
        layout();

        // The third of four equal cells is "C", whose first row is 20.
        tap(index, index.getWidth() / 2f, index.getHeight() * 2.5f / 4);
        layout();

        assertEquals(20, list.getFirstVisiblePosition());
    }

    @Test
    public void pageGroupGridLaysOutBeforeItsPagesArrive() {
        root = LayoutInflater.from(root.getContext()).inflate(R.layout.fragment_page_group, null);
        layout();
        assertEquals(0, ((ViewGroup) root.findViewById(R.id.recycler_pages)).getChildCount());
    }
}
