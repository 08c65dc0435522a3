/*
 * SignatureModel keeps one signature's cached stroke data and its image files, all named by plain
 * string concatenation onto the temp folder prefix, so that prefix needs its trailing separator to
 * name a folder. The constructor fixes the cache and output paths and then loads the cache,
 * filling version, stroke width and points. saveImage copies a rendered image into the output
 * path, and exportImage copies that output to a fresh random name. Copy failures are only logged.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import com.belrazo.util.Log;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class SignatureModel {
    /**
     * Name of the cached signature data file.
     */
    private static String DATA_FILE_NAME = "belrazo_signature.data";

    /**
     * Points loaded from the cache file.
     */
    private ArrayList<BezierCurve.SignaturePoint> points = new ArrayList<>();
    private String cacheFile;
    private String outputFile;
    private String tempFolder;

    private int version = 0;
    private int strokeWidth = 0;

    public SignatureModel(String tempFolder, String userID, boolean initials) {
        this.tempFolder = tempFolder;
        cacheFile = tempFolder + DATA_FILE_NAME;
        // For example, prefix "/tmp/", user "u1" and initials true give "/tmp/_u1_<current
        // millis>_initials.png", so each model instance writes its own file.
        outputFile = tempFolder + "_" + userID + "_" + System.currentTimeMillis() + (initials ? "_initials.png" : "_sign.png");
        initialize();
    }

    private void initialize() {
        readFromCache();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public String exportImage() {
        // The path is returned even when the copy fails, since copy only logs the error.
        String exportFile = tempFolder + UUID.randomUUID() + ".png";
        copy(outputFile, exportFile);
        return exportFile;
    }

    public void saveImage(String imageFile) {
        copy(imageFile, outputFile);
    }

    private void copy(String srcFile, String destFile) {
        try {
            FileUtils.copyFile(new File(srcFile), new File(destFile));
        } catch (IOException e) {
            Log.e("SignatureModel", "Error when copy file.", e);
        }
    }

    /**
     * Read data from cache file
     */
    private void readFromCache() {
        try {
            File fCache = new File(cacheFile);
            // Without a cache file, version and strokeWidth stay 0 and points stays empty.
            if (fCache.exists()) {
                try (FileInputStream fis = new FileInputStream(fCache);
                     DataInputStream in = new DataInputStream(fis)) {
                // Layout read in order, in DataInputStream's big-endian form: version int, stroke
                // width int, point count int, then per point x and y floats, time long, begin and
                // end booleans (18 bytes each).
                version = in.readInt();
                strokeWidth = in.readInt();

                Integer tagsCnt = in.readInt();
                points.clear();
                for (int i = 0; i < tagsCnt; i++) {
                    float x = in.readFloat();
                    float y = in.readFloat();
                    long time = in.readLong();
                    boolean isBegin = in.readBoolean();
                    boolean isEnd = in.readBoolean();
                    BezierCurve.SignaturePoint p = new BezierCurve.SignaturePoint(x, y, time, isBegin, isEnd);
                    points.add(p);
                }
                in.close();
                fis.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (EOFException e) {
            // truncated cache file: keep what has been read
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
