// Stand-in for RadaeePDF (commercial SDK, not served): library start-up; the stand-in renders with Android's PdfRenderer and needs no set-up.
package com.radaee.pdf;

import android.content.Context;

public final class Global {
    private Global() {
    }

    public static boolean Init(Context context) {
        // PdfRenderer needs no licence or native set-up.
        return true;
    }
}
