// Stand-in for RadaeePDF (commercial SDK, not served): a PDF file opened for reading.
package com.radaee.util;

import android.os.ParcelFileDescriptor;

import com.radaee.pdf.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PDFFileStream implements Document.PDFStream {
    private ParcelFileDescriptor fd;

    public boolean open(String path) {
        close();
        try {
            fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            return true;
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    @Override
    public ParcelFileDescriptor getFileDescriptor() {
        return fd;
    }

    public void close() {
        if (fd != null) {
            try {
                fd.close();
            } catch (IOException e) {
                // already closed
            }
            fd = null;
        }
    }
}
