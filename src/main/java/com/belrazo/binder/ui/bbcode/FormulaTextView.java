/*
 * A TextView whose setTextWithFormula hands a TaggedTextBuilder straight to setText, spans
 * included.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.widget.TextView;

public class FormulaTextView extends TextView {

    public FormulaTextView(Context context) {
        super(context);
    }

    public void setTextWithFormula(TaggedTextBuilder textWithFormula) {
        setText(textWithFormula);
    }
}
