/*
 * Holds one audio clip for an SVG element: a name used as the link, a MIME type, a playback level
 * and a local file path. toSvg writes a self-closing audio tag from these fields and any leftover
 * custom attributes. loadPaths reports the name and path pair only when that file exists on disk.
 * loadChildren asks modelCallback to resolve the name to a file location and stores the answer in
 * filePath, which loadPaths depends on and toSvg does not.
 */
package com.syvilor.element;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Serialized as an <audio> tag whose xlink:href is the name, while filePath holds the local file or
 * upload result.
 */
public class AudioElement extends SvgElement {

    /**
     * Written as the audio-level attribute; with the default, toSvg emits audio-level="1.0".
     */
    private float level = 1.0f;
    private String name = null;
    /**
     * Emitted as the type attribute unless setMimeType replaces it.
     */
    private String mimeType = "audio/3gpp";
    private String filePath = null;

    public AudioElement() {
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public void setName(String link) {
        name = link;
    }

    public String getName() {
        return name;
    }

    public void setMimeType(String type) {
        mimeType = type;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return filePath;
    }

    public void setPath(String link) {
        filePath = link;
    }


    @Override
    public ElementType getType() {
        return ElementType.svgAudio;
    }

    @Override
    public void copyFrom(SvgElement another) {
        super.copyFrom(another);

        // A source of another type gets only the base fields copied; the four audio fields here
        // keep their current values.
        if (another instanceof AudioElement) {
            AudioElement ae = (AudioElement) another;
            mimeType = ae.mimeType;
            name = ae.name;
            level = ae.level;
            filePath = ae.filePath;
        }
    }

    @Override
    public boolean loadPaths(ArrayList<String> uniqueIds, ArrayList<String> localPaths) {
        boolean result = false;
        // Both lists are cleared before anything is added, so on return they hold either exactly
        // one pair (name, filePath) or nothing. The result is false when a list is null, either
        // field is null, or the file is missing.
        if (uniqueIds != null && localPaths != null) {
            uniqueIds.clear();
            localPaths.clear();
            if (filePath != null && name != null) {
                File file = new File(filePath);
                if (file.exists()) {
                    uniqueIds.add(name);
                    localPaths.add(filePath);
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public AnnotationTool getShapeType() {
        return AnnotationTool.None;
    }

    @Override
    public String getExtraAttributes() {
        String s = "";
        if (attributes == null || attributes.size() == 0) {
            return s;
        }

        // These keys are removed from the attributes map itself, so the removal lasts past this
        // call; type and xlink:href are written by toSvg from fields, so leaving them in would
        // duplicate them.
        attributes.remove("x");
        attributes.remove("y");
        attributes.remove("type");
        attributes.remove("xlink:href");

        if (attributes.size() == 0) {
            return s;
        }

        StringBuffer buffer = new StringBuffer();

        Boolean bFirstOne = true;

        Iterator<Map.Entry<String, String>> iter = attributes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();

            // Values are escaped for XML 1.0, but keys are written as they stand.
            String value = StringEscapeUtils.escapeXml10((String) val);
            // Only the first pair gets a leading space, and every pair ends with one, so {a=1,
            // b=2} gives ` a="1" b="2" ` in the map's iteration order.
            if (bFirstOne) {
                bFirstOne = false;
                buffer.append(String.format(Locale.US, " %s=\"%s\" ", key, value));
            } else {
                buffer.append(String.format(Locale.US, "%s=\"%s\" ", key, value));
            }
        }
        s = buffer.toString();
        return s;
    }

    @Override
    public String toSvg() {
        StringBuffer result = new StringBuffer();
        result.append("<audio ");

        String otherAttirbuts = getExtraAttributes();

        if (otherAttirbuts.length() > 0) {
            result.append(otherAttirbuts);
        }

        // The id is skipped when it is empty or when a custom "id" attribute exists, since
        // getExtraAttributes may already have written that one.
        if (getSvgId() != null && getSvgId().length() > 0
                && !getAttributes().containsKey("id")) {
            result.append(" id=\"");
            result.append(getSvgId());
            result.append("\" ");
        }

        // With no id of its own and a parent that has one, playback is tied to a click on the
        // parent: parent id "b7" gives begin="b7.click".
        if (getSvgId() == null && getParent() != null && getParent().getSvgId() != null) {
            result.append("begin=\"").append(getParent().getSvgId()).append(".click\" ");
        }

        result.append("audio-level=\"").append(level).append("\" ");
        result.append(String.format(Locale.US, "type=\"%s\" ", getMimeType()));
        // A null name becomes an empty href rather than the text "null".
        result.append(String.format(Locale.US, "xlink:href=\"%s\" ", getName() != null ? getName() : ""));
        result.append(" />");
        return result.toString();
    }

    /**
     * Nothing happens, and callback is never called, when modelCallback is null. Both outcomes
     * complete callback with null; only success replaces filePath with the response.
     */
    @Override
    public void loadChildren(final AsyncCallbacks.Callback<Void> callback) {
        if (modelCallback != null) {
            modelCallback.fetchFileUrl(getUniqueId(), name, new AsyncCallbacks.Callback<String>() {
                @Override
                public void onCompleted(String s) {
                    setPathFromResponse(s);
                }

                // The caller's callback fires only after filePath is set, so it already sees the
                // new path.
                public void setPathFromResponse(String res) {
                    filePath = res;
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String message) {
                    callback.onCompleted(null);
                }
            });
        }
    }
}
