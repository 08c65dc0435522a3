/*
 * Inflates raw deflate data held in a byte array into a new byte array through one shared
 * instance. inflate sizes the output, and inflateInto pulls the data through an Inflater in fixed
 * chunks.
 */
package com.belrazo.compression;

import com.belrazo.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class Decompressor {

    private final static String TAG = Decompressor.class.getSimpleName();
    private static Decompressor instance = null;

    private int windowBits;

    private Decompressor() {
    }

    public static Decompressor getInstance() {
        if (instance == null) {
            instance = new Decompressor();
        }
        return instance;
    }

    public void setWindowBits(int serverMaxWindowBit) {
        this.windowBits = serverMaxWindowBit;
    }

    public byte[] inflate(byte[] srcBytes) {
        byte[] outputBytes = null;
        // A null input gives null. The output stream starts at the input size and grows as the
        // inflated data exceeds it.
        if (srcBytes != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream(srcBytes.length);
            inflateInto(srcBytes, output);
            outputBytes = output.toByteArray();
            Log.d(TAG, "inflate data completed, output data size is {}", outputBytes.length);
            try {
                output.close();
            } catch (IOException e) {
                Log.e(TAG, "Error when close the output stream.", e);
            }
        }
        return outputBytes;
    }

    private void inflateInto(byte[] bytes, ByteArrayOutputStream outputStream) {
        int size = bytes.length;
        Log.d(TAG, "append data to inflate, size={}", size);
        // nowrap is true, so the input must carry raw deflate blocks with no zlib header or
        // checksum.
        Inflater inflater = new Inflater(true);
        inflater.setInput(bytes);
        byte[] buffer = new byte[16384];
        try {
            int count = 0;
            // Reads up to 16384 bytes per pass. The loop stops at the end of the stream or when a
            // pass yields nothing, for example when the input runs out.
            do {
                count = inflater.inflate(buffer);
                if (count > 0) {
                    outputStream.write(buffer, 0, count);
                }
            } while (!inflater.finished() && count != 0);
        } catch (DataFormatException e) {
            // Corrupt data is only logged, and bytes inflated before the error stay in the output
            // and are returned.
            Log.e(TAG, "Error when decompress data.", e);
        }
        inflater.end();
    }

}
