package com.belrazo.binder.ui.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public class ZipUtils {
    public static void zipFiles(File[] filesToZip, File outputZipFile) {
        int i;
        ZipArchiveOutputStream zos = null;
        // A null or empty array returns without creating the output file.
        if (filesToZip == null || filesToZip.length <= 0)
            return;
        try {
            zos = new ZipArchiveOutputStream(outputZipFile);
            zos.setUseZip64(Zip64Mode.AsNeeded);
            for (i = 0; i < filesToZip.length; i++) {
                File file = filesToZip[i];
                if (file == null)
                    continue;
                // Entries are named by file name only, without parent directories.
                ZipArchiveEntry entry = new ZipArchiveEntry(file, file.getName());
                zos.putArchiveEntry(entry);
                InputStream fis = null;
                try {
                    fis = new BufferedInputStream(new FileInputStream(file));
                    byte[] buffer = new byte[1024 * 5];
                    int count = 0;
                    while ((count = fis.read(buffer)) != -1) {
                        zos.write(buffer, 0, count);
                    }
                    zos.closeArchiveEntry();
                } catch (Exception e) {
                    // A read failure on one file stops the whole archive. The outer catch only
                    // prints it, so the remaining files are skipped and the caller is not told.
                    throw new RuntimeException(e);
                } finally {
                    if (fis != null)
                        fis.close();
                }
            }
            // Runs once, after all entries are written and before the close in finally.
            zos.finish();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
