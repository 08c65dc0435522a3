/*
 * Keeps an AnnotationToolsView in step with the active annotation tools. bindModel stores the
 * context, opens a ToolPreferences store and registers for changes to the private
 * "annotation_tools" preferences. attachView then pushes the stored tools to the view, so
 * bindModel must run first. Later writes to the "ids" key are parsed into a fresh tool list and
 * pushed again while a view is attached; detachView unregisters the listener and destroy releases
 * the store.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool;
import com.belrazo.binder.ui.pageview.annotation.tools.AnnotationToolStore;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolPreferences;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
public class AnnotationToolsPresenterImpl implements SharedPreferences.OnSharedPreferenceChangeListener, AnnotationToolsPresenter {
    private static final String TAG = AnnotationToolsPresenterImpl.class.getSimpleName();

    private AnnotationToolsView view;
    private Context context;

    private AnnotationToolStore toolManager;

    @Override
    public void bindModel(Context data) {
        context = data;

        // The store only supplies the first list in attachView; later updates are read straight
        // from the changed preferences in onSharedPreferenceChanged.
        toolManager = new ToolPreferences();
        toolManager.attach(data);

        // Mode 0 is Context.MODE_PRIVATE. SharedPreferences holds listeners weakly, so this
        // presenter must stay referenced for callbacks to keep arriving.
        SharedPreferences pref = context.getSharedPreferences("annotation_tools", 0);
        if (pref != null) {
            pref.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void destroy() {
        // The null check lets destroy run more than once; attachView needs a new bindModel after
        // this.
        if (toolManager != null) {
            toolManager.release();
            toolManager = null;
        }
    }

    @Override
    public void attachView(AnnotationToolsView view) {
        this.view = view;

        List<AnnotationTool> entries = toolManager.loadTools();
        this.view.setActiveTools(entries);
    }

    @Override
    public void detachView() {
        view = null;

        SharedPreferences pref = context.getSharedPreferences("annotation_tools", 0);
        if (pref != null) {
            pref.unregisterOnSharedPreferenceChangeListener(this);
        }
    }


    /**
     * Called when a shared preference is changed, added, or removed.
     *
     * @param sharedPreferences The {@link SharedPreferences} that received
     *                          the change.
     * @param key               The key of the preference that was changed, added, or
     *                          removed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged(), key={}", key);

        // Only the "ids" key rebuilds the list; any other key is logged and ignored.
        if ("ids".equals(key)) {
            List<AnnotationTool> entries = new ArrayList<>();

            // the active tool ids are stored as a ';' separated list
            String content = sharedPreferences.getString(key, "");
            // A removed key reads as the default "", which yields an empty list and clears the
            // view. Example: "3;7" yields tools 3 and 7, each built with true; every piece must
            // parse as an int.
            if(StringUtils.isNotEmpty(content)) {
                String[] arrIds = content.split(";");
                if(arrIds != null && arrIds.length > 0) {
                    for(String id : arrIds) {
                        AnnotationTool entry = new AnnotationTool(Integer.valueOf(id), true);
                        entries.add(entry);
                    }
                }
            }

            // A change that arrives while no view is attached is dropped; the next attachView
            // reloads from the store.
            if (view != null) {
                view.setActiveTools(entries);
            }
        }
    }
}
