/*
 * Shows a titleless dialog listing five field kinds, each as an icon and a label, and reports the
 * tapped one through a listener. The host must call setChooseFieldListener before the user taps.
 * onViewCreated builds the fixed list of type codes 60 to 100, and FieldAdapter turns each code
 * into its label and drawable. The click handler passes the same code back through onFieldChosen
 * and then dismisses the dialog. The heading and message depend on the sign stage read from
 * AnnotationSettings.
 */
package com.belrazo.binder.ui.pageview.chooser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.AnnotationSettings;

import java.util.ArrayList;

/**
 * Field chooser dialog fragment
 */

public class FieldChooserDialog extends DialogFragment {

    /**
     * Set by the host; while it is null, taps on the list are ignored and the dialog stays open.
     */
    private FieldChooserListener listener;

    private ListView fieldList;

    public void setChooseFieldListener(FieldChooserListener chooseFieldListener) {
        listener = chooseFieldListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here because a window feature must be set before the dialog's content is
        // installed; the layout supplies its own heading in tv_title instead.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_choose_field, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
        // Stage 1 gets the assign wording and stage 4 the sign wording; any other stage keeps
        // whatever text the layout defines.
        if (AnnotationSettings.getInstance().getSignStage() == 1) {
            tvTitle.setText(R.string.ASSIGN);
            tvMessage.setText(R.string.Choose_the_field_you_want_to_assign);
        } else if (AnnotationSettings.getInstance().getSignStage() == 4) {
            tvTitle.setText(R.string.SIGN);
            tvMessage.setText(R.string.Choose_the_field_you_want_to_add);
        }

        fieldList = (ListView) view.findViewById(R.id.lv_field);
        // Final so the click listener can map the tapped position back to its code; the order here
        // is the on-screen order, so position 0 is 60 (Signature) and position 4 is 100
        // (Checkbox).
        final ArrayList<Integer> data = new ArrayList<Integer>();
        data.add(60);
        data.add(70);
        data.add(80);
        data.add(90);
        data.add(100);
        ArrayAdapter<Integer> arrayAdapter = new FieldAdapter(getContext(), data);
        fieldList.setAdapter(arrayAdapter);
        fieldList.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.mxCommon7)));
        fieldList.setDividerHeight(1);
        fieldList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (listener != null) {
                    listener.onFieldChosen(data.get(i));
                    // dismissAllowingStateLoss lets the dialog close even if the host's state has
                    // already been saved, rather than throwing.
                    FieldChooserDialog.this.dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Binds each integer code to a row; resource id 0 goes to the super constructor because
     * getView inflates layout_choose_field_item itself.
     */
    class FieldAdapter extends ArrayAdapter<Integer> {
        public FieldAdapter(Context pContext, ArrayList<Integer> pObjects) {
            super(pContext, 0, pObjects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Integer fieldType = getItem(position);

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_choose_field_item, parent, false);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_title);
            // A code other than 60, 70, 80, 90 or 100 matches no case and leaves the row's label
            // and icon as they were.
            switch (fieldType) {
                case 60:
                    textView.setText(R.string.Signature);
                    imageView.setImageResource(R.drawable.field_signature);
                    break;
                case 70:
                    textView.setText(R.string.Initials);
                    imageView.setImageResource(R.drawable.field_initials);
                    break;
                case 80:
                    textView.setText(R.string.Date);
                    imageView.setImageResource(R.drawable.field_date);
                    break;
                case 90:
                    textView.setText(R.string.Text);
                    imageView.setImageResource(R.drawable.field_text);
                    break;
                case 100:
                    textView.setText(R.string.Checkbox);
                    imageView.setImageResource(R.drawable.field_checkbox);
                    break;
            }

            return convertView;
        }
    }

    /**
     * Receives the chosen code, which is one of the values placed in the list.
     */
    public interface FieldChooserListener {
        void onFieldChosen(int fieldType);
    }
}
