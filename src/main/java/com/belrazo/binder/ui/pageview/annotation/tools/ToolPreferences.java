/*
 * Tool store backed by the SharedPreferences file "annotation_tools", which keeps the active tool
 * ids as one semicolon-separated string under "ids". loadTools builds one inactive tool per
 * enabled id, then marks as active the ids in the saved string, or a fixed default set when
 * nothing has been saved. saveTools writes the active ids back. attach must be called first,
 * because both methods read the context.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ToolPreferences implements AnnotationToolStore {

    private static final String TAG = ToolPreferences.class.getSimpleName();

    private Context context;
    private List<AnnotationTool> tools = new ArrayList<>();
    /**
     * Static, so every instance shares it; each constructor call puts the same eleven ids again.
     */
    private static SparseBooleanArray enabledTools = new SparseBooleanArray();

    public ToolPreferences() {
        // All tool ids 0..10 are available
        enabledTools.put(0, true);
        enabledTools.put(1, true);
        enabledTools.put(2, true);
        enabledTools.put(3, true);
        enabledTools.put(4, true);
        enabledTools.put(5, true);
        enabledTools.put(6, true);
        enabledTools.put(7, true);
        enabledTools.put(8, true);
        enabledTools.put(9, true);
        enabledTools.put(10, true);
    }

    @Override
    public void attach(Context context) {
        this.context = context;
    }

    @Override
    public List<AnnotationTool> loadTools() {

        List<AnnotationTool> result = new ArrayList<>();

        // With keys 0 to 10, index i equals the key, so get(i) reads the same entry that keyAt(i)
        // names.
        for (int i=0; i<enabledTools.size(); i++) {
            if (enabledTools.get(i)) {
                AnnotationTool tool = new AnnotationTool(enabledTools.keyAt(i), false);
                result.add(tool);
            }
        }

        SharedPreferences prefs = context.getSharedPreferences(
                "annotation_tools", Context.MODE_PRIVATE);
        if (prefs != null) {
            String defaultIds = prefs.getString("ids", "");
            // An empty string means nothing has been saved yet. A save with no active tools stores
            // "-1" instead, so that case never falls back to the defaults.
            if (TextUtils.isEmpty(defaultIds)) {
                // Tools active by default when nothing has been saved yet
                StringBuffer buf = new StringBuffer();
                buf.append(3);
                buf.append(";");
                buf.append(2);
                buf.append(";");
                buf.append(0);
                buf.append(";");
                buf.append(1);
                buf.append(";");
                buf.append(4);
                buf.append(";");
                defaultIds = buf.toString();
            }

            // split drops the trailing empty piece, so "3;2;0;1;4;" yields five ids.
            String[] idsArray = defaultIds.split(";");
            if (idsArray.length > 0) {
                for (String id : idsArray) {
                    for (AnnotationTool tool : result) {
                        // Each id marks at most one tool; "-1" or an unknown id matches nothing,
                        // so every tool stays inactive.
                        if (tool.getToolId() == Integer.valueOf(id)) {
                            tool.setActive(true);
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void saveTools(List<AnnotationTool> tools) {
        SharedPreferences prefs = context.getSharedPreferences(
                "annotation_tools", Context.MODE_PRIVATE);
        if (prefs != null && tools != null) {
            SharedPreferences.Editor editor = prefs.edit();
            StringBuffer ids = new StringBuffer();
            for (AnnotationTool tool : tools) {
                if (tool.isActive()) {
                    ids.append(tool.getToolId());
                    ids.append(";");
                }
            }

            Log.d(TAG, "save(), ids = " + ids);

            if (ids.length() == 0) {
                ids.append(-1);
            }

            editor.putString("ids", ids.toString());
            // commit writes synchronously before returning.
            editor.commit();
        }
    }

    @Override
    public void release() {
        // After release, loading or saving needs attach to be called again.
        context = null;
    }
}
