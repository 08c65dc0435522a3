package com.belrazo.binder.ui.base;

import android.content.Context;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.BrandingManager;

/**
 * Creates the views of an inflated layout through the activity's AppCompat delegate and fills the
 * branded wording into the texts and hints of the text views.
 */
public class BrandingLayoutFactory implements LayoutInflaterFactory {
    private final AppCompatActivity activity;

    public BrandingLayoutFactory(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = activity.getDelegate().createView(parent, name, context, attrs);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            CharSequence branded = applyWording(text);
            if (branded != text) {
                textView.setText(branded);
            }
            CharSequence hint = textView.getHint();
            CharSequence brandedHint = applyWording(hint);
            if (brandedHint != hint) {
                textView.setHint(brandedHint);
            }
        }
        return view;
    }

    /**
     * The text with its wording placeholders filled in, or the same text when it has none.
     */
    static CharSequence applyWording(CharSequence text) {
        if (text == null) {
            return null;
        }
        String plain = text.toString();
        if (plain.indexOf("{{") < 0) {
            return text;
        }
        return BrandingManager.getInstance().applyWording(plain);
    }
}
