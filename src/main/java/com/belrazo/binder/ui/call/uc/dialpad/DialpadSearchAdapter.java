package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.viewmodel.MatchedContactVO;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.vo.SortableItem;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The dial pad's list: the contacts that match the typed digits (MatchedContactVO), or the phone
 * contacts a callee is picked from (SortableItem). Each row shows a name and a number, and the
 * rows are indexed by the first letter of the name, "#" for anything else.
 */
public class DialpadSearchAdapter extends FilterableArrayAdapter<Object> implements SectionIndexer {
    private static final String SECTIONS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private boolean searching;
    private boolean flinging;

    public DialpadSearchAdapter(Context context) {
        super(context);
    }

    /**
     * Rows cannot be picked while a search is still running.
     */
    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    /**
     * While the list flings, rows show the name only.
     */
    public void setFlinging(boolean flinging) {
        this.flinging = flinging;
    }

    public void setItems(List<MatchedContactVO> items) {
        addAll(items);
    }

    /**
     * Sorts the rows by name, so the index bar can find them.
     */
    public void refresh() {
        sort(new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                return nameOf(o1).compareToIgnoreCase(nameOf(o2));
            }
        });
    }

    @Override
    public boolean isEnabled(int position) {
        return !searching;
    }

    @Override
    protected boolean matches(Object value) {
        if (TextUtils.isEmpty(filterPrefix)) {
            return true;
        }
        String prefix = filterPrefix.toString().toLowerCase(Locale.ENGLISH);
        return nameOf(value).toLowerCase(Locale.ENGLISH).contains(prefix) || numberOf(value).contains(prefix);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        return inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        Object item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(nameOf(item));
        ((TextView) view.findViewById(android.R.id.text2)).setText(flinging ? "" : numberOf(item));
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[SECTIONS.length()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = String.valueOf(SECTIONS.charAt(i));
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) >= section) {
                return i;
            }
        }
        return Math.max(getCount() - 1, 0);
    }

    @Override
    public int getSectionForPosition(int position) {
        String name = nameOf(getItem(position));
        int section = name.isEmpty() ? -1 : SECTIONS.indexOf(Character.toUpperCase(name.charAt(0)));
        return section > 0 ? section : 0;
    }

    private static String nameOf(Object item) {
        String name = null;
        if (item instanceof SortableItem) {
            name = ((SortableItem<?>) item).getDisplayName();
        } else if (item instanceof Contact) {
            name = ((Contact) item).getDisplayName();
        }
        return name == null ? "" : name;
    }

    private static String numberOf(Object item) {
        String number = null;
        if (item instanceof SortableItem) {
            number = ((SortableItem<?>) item).getPhone();
        } else if (item instanceof Contact) {
            number = ((Contact) item).getPhoneNumber();
        }
        return number == null ? "" : number;
    }
}
