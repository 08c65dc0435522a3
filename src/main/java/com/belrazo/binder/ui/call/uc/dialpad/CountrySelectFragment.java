/*
 * Lets the user pick a country from a searchable list and returns its name and telephone calling
 * code to the calling activity. In onViewCreated the adapter is filled with one region-only Locale
 * for each ISO country that has a nonzero calling code in libphonenumber. The list is then sorted
 * by localized country name with a Collator. Each search text change sets the adapter's filter
 * prefix and reruns its filter, which keeps countries whose name contains the text, ignoring case.
 * A tapped row puts "country_name" and, when known, "country_code" into a result intent and
 * finishes the activity.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.util.Log;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class CountrySelectFragment extends BaseFragment2 implements View.OnClickListener,
        AdapterView.OnItemClickListener, ActionBarProvider {
    private static final String TAG = CountrySelectFragment.class.getSimpleName();

    private ClearableEditText searchEditText;
    private CountryAdapter adapter;
    private ListView listView;

    /**
     * Orders locales by their country name in the device language, using Collator collation keys,
     * so accents and letter case sort by that language's rules rather than by raw char values.
     */
    private Comparator<Locale> localeComparator = new Comparator<Locale>() {
        // One Collator, built for the default locale, is reused for every comparison this
        // comparator makes during a sort.
        private Collator collator = Collator.getInstance();

        @Override
        public int compare(Locale object1, Locale object2) {
            return compareCountries(object1, object2);
        }

        public int compareCountries(Locale lhs, Locale rhs) {
            // getDisplayCountry with no argument uses the default locale, so the sort order
            // matches the names shown in the rows.
            CollationKey key1 = collator.getCollationKey(lhs.getDisplayCountry());
            CollationKey key2 = collator.getCollationKey(rhs.getDisplayCountry());
            return key1.compareTo(key2);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout is kept in the inherited rootView field as well as returned.
        rootView = inflater.inflate(R.layout.fragment_select_country, container, false);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchEditText = (ClearableEditText) view.findViewById(R.id.search_query);

        searchEditText.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onClear() {
            }

            @Override
            public void onTextChanged(String text) {
                // Each change, including one that empties the field, reruns the filter; an empty
                // text makes every country match again.
                filterCountries(text);
            }
        });

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        // The adapter must be filled and sorted before the first filter run, because
        // performFiltering copies the current list into allValues once and filters only from that
        // copy afterwards, so the sorted order carries into every filtered result.
        adapter = new CountryAdapter(getContext());
        adapter.addAll(getAvailableCountries());
        adapter.sort(localeComparator);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position refers to the adapter's current, possibly filtered list, so the item is
        // read back from the list's own adapter rather than from the full country list.
        if (adapter != null) {
            Object data = parent.getAdapter().getItem(position);
            if (data instanceof Locale) {
                Intent intent = new Intent();
                intent.putExtra("country_name", ((Locale) data).getDisplayCountry());
                // getCountryCodeForRegion gives 0 for a region it does not know; for region "FR"
                // it gives 33, which is stored as the string "33" without a plus sign.
                int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(((Locale) data).getCountry());
                if (code != 0) {
                    intent.putExtra("country_code", String.valueOf(code));
                }
                // The activity ends with RESULT_OK and this intent as its data, without a
                // transition animation.
                UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_OK, intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            UiUtils2.finishWithTransition(getActivity());
        } else if (id == android.R.id.text1) {
            UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_OK, null);
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean root) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.UC_Select_Country);
                actionbar.hideLeft();
                actionbar.setRightText(R.string.Close);
            }
        };
    }

    /**
     * Walks every two-letter ISO country code and keeps only those with a nonzero calling code.
     * Each kept entry is a Locale with an empty language and only the region set, so
     * getDisplayCountry returns the country name in the device language and getCountry returns the
     * code again.
     */
    private List<Locale> getAvailableCountries() {
        List<Locale> countries = new ArrayList<>();
        String[] codes = Locale.getISOCountries();
        for (String code : codes) {
            int prefix = PhoneNumberUtil.getInstance().getCountryCodeForRegion(code);
            if (prefix == 0) {
                // Not available
                continue;
            }
            Locale locale = new Locale("", code);
            countries.add(locale);
        }
        return countries;
    }

    private void filterCountries(String newText) {
        // Text changes that arrive while listView is null are only logged and do not filter.
        if (listView == null) {
            Log.i(TAG, "mListView is destroyed");
        } else if (adapter != null) {
            // The prefix is stored on the adapter before the filter runs, because matchesFilter
            // reads filterPrefix rather than the constraint passed to performFiltering.
            adapter.setFilterPrefix(newText.toString());
            adapter.refreshFilter();
        }
    }

    /**
     * Uses the inherited filterPrefix, filter, lock, objects and allValues fields of
     * FilterableArrayAdapter to hold the search text and the full and filtered lists.
     */
    private class CountryAdapter extends FilterableArrayAdapter<Locale> {
        @Override
        protected boolean matches(Locale value) {
            return matchesFilter(value);
        }

        public CountryAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            Locale locale = super.getItem(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.bind(locale);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int layout) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Each row uses the platform two-line item layout: text1 holds the country name and
            // text2 the dial code.
            View view = inflater.inflate(android.R.layout.simple_list_item_2, null);
            ViewHolder holder = new ViewHolder();
            holder.countryName = (TextView) view.findViewById(android.R.id.text1);
            holder.dialCode = (TextView) view.findViewById(android.R.id.text2);
            // Keeping the holder in the view's tag lets bindView reach both TextViews of a reused
            // row without another findViewById.
            view.setTag(holder);
            return view;
        }

        @Override
        public Filter getFilter() {
            // Created lazily and reused, so every refresh goes through the same CountryFilter.
            if (filter == null) {
                filter = new CountryFilter();
            }
            return filter;
        }

        /**
         * Despite the name filterPrefix, the text may appear anywhere in the name: "land" matches
         * both "Finland" and "Iceland". Both sides are lowercased with Locale.ENGLISH, so the
         * result does not depend on the device's case rules. With an empty prefix every locale
         * matches, even one without a name.
         */
        protected boolean matchesFilter(Locale locale) {
            if (!TextUtils.isEmpty(filterPrefix)) {
                String value = locale.getDisplayCountry();
                if (TextUtils.isEmpty(value)) {
                    // No name, exclude it
                    return false;
                }
                String prefix = filterPrefix.toString().toLowerCase(Locale.ENGLISH);
                value = value.toLowerCase(Locale.ENGLISH);
                return (value.indexOf(prefix) != -1);
            }
            return true;
        }

        private class ViewHolder {
            public TextView countryName;
            public TextView dialCode;

            /**
             * Shows the country name and a "+" before the calling code, so region "FR" reads
             * "+33".
             */
            public void bind(Locale data) {
                countryName.setText(data.getDisplayCountry());
                // Display dial code
                dialCode.setText(String.format("+%d", PhoneNumberUtil.getInstance().getCountryCodeForRegion(data.getCountry())));
            }
        }

        private class CountryFilter extends Filter {

            @Override
            protected Filter.FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                if (allValues == null) {
                    synchronized (lock) {
                        allValues = new ArrayList<Locale>(objects);
                    }
                }

                if (TextUtils.isEmpty(prefix)) {
                    ArrayList<Locale> list;
                    synchronized (lock) {
                        list = new ArrayList<Locale>(allValues);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {
                    ArrayList<Locale> values;
                    synchronized (lock) {
                        values = new ArrayList<Locale>(allValues);
                    }

                    final int count = values.size();
                    final ArrayList<Locale> newValues = new ArrayList<Locale>();

                    for (int i = 0; i < count; i++) {
                        final Locale value = values.get(i);
                        if (matchesFilter(value)) {
                            newValues.add(value);
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filtered list replaces the adapter's shown items; an empty result
                // invalidates the list instead of only signalling a change.
                objects = (List<Locale>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

        }
    }
}
