package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewRecycler
{
    private static final String TAG = ViewRecycler.class.getSimpleName();
    /**
     * Keys are held weakly, so a collected key drops its entry. Views sit behind WeakReference, so
     * tracking never keeps a view alive. The map is created on first track.
     */
    private static Map<Object, List<WeakReference<View>>> viewRefs;

    private ViewRecycler()
    {
    }

    /**
     * Start tracking a view with the given key
     * 
     * @param key
     * @param v
     */
    public static void trackView( Object key, View v )
    {
        if ( v != null ) {
            if ( viewRefs == null ) {
                viewRefs = new WeakHashMap<Object, List<WeakReference<View>>>();
            }
            // The same view tracked twice under one key gets two references.
            List<WeakReference<View>> refs = viewRefs.get(key);
            if ( refs == null ) {
                refs = new ArrayList<WeakReference<View>>();
                viewRefs.put(key, refs);
            }
            refs.add(new WeakReference<View>(v));
        }
    }

    /**
     * Recycle all views tracked with the given key and stop tracking them
     * 
     * @param key
     */
    public static void recycleTrackedViews( Object key )
    {
        if ( viewRefs != null ) {
            List<WeakReference<View>> refs = viewRefs.get(key);
            if ( refs != null ) {
                for ( WeakReference<View> ref : refs ) {
                    // ref.get() returns null for views already collected, and that null is passed
                    // on as is.
                    UiUtils.recycleViewTree(ref.get());
                }
                refs.clear();
                // The key is removed, so a repeat call for it does nothing.
                viewRefs.remove(key);
            }
        }
    }

    /**
     * Clear the image in a imageView by setting null image drawable object
     * 
     * @param iv
     */
    public static void clearImageView( ImageView iv )
    {
        if ( iv != null ) {
            iv.setImageDrawable(null);
        }
    }

    /**
     * Recycle the input bitmap object
     * 
     * @param bitmap
     */
    public static void recycleBitmap( Bitmap bitmap )
    {
        // Skipping already recycled bitmaps lets this be called more than once on one bitmap.
        if ( bitmap != null && !bitmap.isRecycled() ) {
            bitmap.recycle();
        }
    }
}
