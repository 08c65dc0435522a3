package com.belrazo.binder.proto;

import android.graphics.Rect;
import android.util.Log;

import java.util.Arrays;

/**
 * Holds one monitor's geometry and its ARGB pixel buffer. The buffer has one int per pixel, row by
 * row, with the monitor width as the row stride.
 */
public class MonitorData {
    public DsModels.Monitor monitor;	//!< monitor info
    private int[] pixels;	//!< pixels
    /**
     * Opaque grey (alpha 0xFF) painted over the whole buffer whenever it is (re)initialised.
     */
    final int background = 0xFF585F61;
    
    public MonitorData(DsModels.Monitor mon){
        monitor = mon;
        // configure bitmap size, 32RGBA
        int bufSize = monitor.rect.width() * monitor.rect.height();
        pixels = null;
        try{
            pixels = new int[bufSize];
        }catch(Exception e){
            System.gc();
        }
        Arrays.fill(pixels, background); // ARGB
    }

    public void updateMonitor(DsModels.Monitor mon) {
    	// Stores an object built by the copy constructor rather than the caller's instance.
    	monitor = new DsModels.Monitor(mon);
        int bufSize = mon.rect.width() * mon.rect.height();
        // The buffer only grows. A smaller monitor keeps the larger array, and the fill below
        // covers all of it.
        if(bufSize > pixels.length){
            pixels = null;
            try{
                pixels = new int[bufSize];
            }catch(Exception e){
                System.gc();
            }
        }
        Arrays.fill(pixels, background); // ARGB
    }

    // returns the pixel buffer by reference
    public int[] getPixels() {
        return pixels;
    }

    // convert a relative rectangle to screen rectangle
    public boolean toScreenRect(Rect rc) {
        // Inverse of toMonitorRect. Example: with the monitor at (1920,0), a rect at (10,10)
        // becomes (1930,10).
        rc.offset(monitor.rect.left, monitor.rect.top);
        return true;
    }

    // convert a screen rectangle to a rectangle relative to the monitor
    public boolean toMonitorRect(Rect rc){
        rc.offset(-monitor.rect.left, -monitor.rect.top);
        return true;
    }

    // update monitor buffer according to data
    public boolean updateScreenData(DsModels.DsTile screenData) {
        //!< check param
        if(screenData == null){
            Log.w("CMonitorData", "UpdateScreenData screenData is NULL");
            return false;
        }

        if(screenData.bitmap == null){
            Log.w("CMonitorData", "UpdateScreenData screenData.bmpScreen is NULL");
            return false;
        }

        int width = screenData.bitmap.getWidth();
        int height = screenData.bitmap.getHeight();
        int stride = monitor.rect.width();
        int copyWidth = Math.min(width, stride);
        // get data
        // the bitmap size may not be equal to monitor size.
        if(pixels == null || pixels.length < stride * height)
        	pixels = new int[stride * height];
        // the bitmap may already be recycled
        if(!screenData.bitmap.isRecycled())
        	screenData.bitmap.getPixels(pixels, 0, stride, 0, 0, copyWidth, height);
        else{
        	Log.w("CMonitorData", "UpdateScreenData screenData.bmpScreen is recycled");
        	return false;
        }

        return true;
    }

    // copy some data specified by a rect to monitor buffer
    public boolean copyBlock(int[] pBlockData, Rect lpBlockRect){
        //!< check param
        if(pBlockData == null){
            return false;
        }

        // copy data to monitor
        int nLen = copyBlockTo(pBlockData, lpBlockRect, pixels, monitor.rect, 32);
        if(nLen <= 0){
            return false;
        }

        return true;
    }

    /**
     * Copies a block stored row by row (stride lprc.width()) into a screen buffer with stride
     * lpScreenRect.width(). Returns the pixel count copied, or 0 when rejected.
     */
    public int copyBlockTo(int[] pBuffer,
                                 Rect lprc,
                                 int[] pScreenData,
                                 Rect lpScreenRect,
                                 int clrBits)
    {
        if(pBuffer == null || lprc == null || pScreenData == null
          || lpScreenRect == null || clrBits != 32){
            return 0;
        }
        int i;
        int nScreenCX = lpScreenRect.width();
        int nScreenCY = lpScreenRect.height();

        int nScreenWidth = nScreenCX;
        int nRectCX = lprc.width();
        int nRectCY = lprc.height();
        int nRectWidth = nRectCX;
        // Rejects blocks that end below the screen or start past its right edge.
        if(lprc.bottom > nScreenCY || lprc.left >= nScreenCX){
            return 0;
        }
        // copy data
        int[] pSrcData, pDstData;

        pSrcData = pBuffer;
        pDstData = pScreenData;

        // Example: for a 1280-wide screen and a block at (64,32), copying starts at 32*1280+64 =
        // 41024.
        int dstOffset = lprc.top * nScreenWidth + lprc.left;
        int srcOffset = 0;
        int nCopyWidth = Math.min(nRectWidth, nScreenWidth - lprc.left);
        i = lprc.top;
        while(i < lprc.bottom){
            System.arraycopy(pSrcData, srcOffset, pDstData, dstOffset, nCopyWidth);
            srcOffset += nRectWidth;
            dstOffset += nScreenWidth;
            i++;
        }

        // Example: a 16x8 block returns 128.
        return nCopyWidth * nRectCY;
    }
}
