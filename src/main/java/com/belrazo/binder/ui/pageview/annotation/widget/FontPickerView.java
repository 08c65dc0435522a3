/*
 * Builds popup content that lists the font names from the fontsList string array. Each row is
 * drawn in its own typeface, and the font passed to the constructor is check-marked. Tapping a row
 * passes that name to the listener. currentFont is never updated here, so the check mark stays on
 * the original font while the view lives.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrazo.binder.R;

/**
 * A widget to show font list
 *
 */

public class FontPickerView extends LinearLayout {

    public interface FontSelectListener {
        void onFontSelected(String fontName);
    }

    private String currentFont;
    private FontSelectListener listener;
    private ListView listView;

    public FontPickerView(Context context, final String currentFont) {
        super(context);
        this.currentFont = currentFont;
        buildFontList();
    }

    private void buildFontList() {
        listView = new ListView(getContext());

        // The same array backs both the rows and the names reported on tap, so a position maps to
        // the same name in both.
        final String[] fonts = getResources().getStringArray(R.array.fontsList);
        final ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_checked, fonts) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        String font = getItem(position);
                        View v = super.getView(position, convertView, parent);
                        CheckedTextView tv = (CheckedTextView) v.findViewById(android.R.id.text1);
                        // Typeface.create takes a family name. If a name does not match an
                        // installed family, Android falls back to a default typeface.
                        tv.setTypeface(Typeface.create(font, Typeface.NORMAL));

                        // Names from the array are compared against currentFont. If currentFont is
                        // null, no row is checked.
                        if (font.equals(currentFont)) {
                            tv.setChecked(true);
                        } else {
                            tv.setChecked(false);
                        }

                        return v;
                    }
                };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap does nothing until a listener is set.
                if (listener != null) {
                    String font = adapter.getItem(position);
                    listener.onFontSelected(font);
                }
            }
        });

        // The list is added with wrap-content size, so the popup's size follows the list.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(listView, params);
    }

    public void setListener(FontSelectListener listener) {
        this.listener = listener;
    }
}
