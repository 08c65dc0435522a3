/*
 * Holds one process-wide set of annotation state: the active tool, stroke, fill and font settings,
 * per-id check states and assignees, label strings, image paths for signatures and checkboxes, and
 * view metrics (density, scale, drawable rect). Callers share it through getInstance, and the
 * single instance is built eagerly and starts from resetDefaults. Several setters are coupled:
 * setLineWidth also writes the stroke width and setFillColor also writes the stroke color, so the
 * order of calls decides the final values. The check-state and assignee maps exist only after
 * clearCheckStates has run.
 */
package com.belrazo.binder.ui.annotation.model;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.Contact;
import com.syvilor.element.SvgElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton holding the current annotation tool
 * and drawing settings
 */
public
class AnnotationSettings {

    /**
     * Color choices as ARGB ints; resetDefaults picks its colors from here by index (3 for fill, 2
     * for stroke, 6 for font), so reordering this array changes the defaults.
     */
    public final static int[] PRESET_COLORS = new int[] {
            0xFF202020,
            0xFF333366,
            0xFFFF0000,
            0xFF0066DE,
            0xFFFF9900,
            0xFF00CC00,
            0xFFFFFF00
    };

    /**
     * Created when the class loads, so getInstance never returns null and every caller sees the
     * same mutable fields.
     */
    private static AnnotationSettings INSTANCE = new AnnotationSettings();

    private SvgElement currentElement;

    private AnnotationTool tool;

    private int fillColor;
    private int strokeColor;
    private int strokeWidth;
    private int lineWidth;

    private String fontFamily;
    private int fontSize;
    private int fontColor;

    private Contact assignee;
    /**
     * Stays at 0 until setSignStage is called; resetDefaults does not touch it.
     */
    private int signStage = 0;

    private Map<String, Contact> assignees;
    private Map<String, Boolean> checkStates;

    private String labelText;
    private float labelFontSize;
    private String labelDate;
    private String labelInitials;
    private String labelSignature;

    private String myInitialPath;
    private String mySignaturePath;
    private String checkCheckedPath;
    private String checkEmptyPath;

    private boolean isLocked;

    private float density;
    private float scale;

    private RectF drawableRect;

    private AnnotationSettings() {
        tool = AnnotationTool.None;
        isLocked = false;
        // Runs after tool and isLocked are set; resetDefaults sets both again, so a new instance
        // starts in the same state as a reset one.
        resetDefaults();
    }

    public static AnnotationSettings getInstance() {
        return INSTANCE;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int swidth) {
        this.strokeWidth = swidth;
    }

    public void setFontFamily(String ffName) {
        this.fontFamily = ffName;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setTool(AnnotationTool tool) {
        AnnotationTool prevTool = this.tool;
        this.tool = tool;
    }

    /**
     * Writes the stroke width first, so any later setStrokeWidth call overrides the stroke width
     * but leaves lineWidth unchanged.
     */
    public void setLineWidth(int lineWidth) {
        setStrokeWidth(lineWidth);
        this.lineWidth = lineWidth;
    }

    /**
     * Also overwrites strokeColor, so a stroke color must be set after the fill color to survive.
     */
    public void setFillColor(int fillColor) {
        setStrokeColor(fillColor);
        this.fillColor = fillColor;
    }

    /**
     * The call order matters because of the coupled setters: setLineWidth(4) sets both widths to
     * 4, then setStrokeWidth(9) leaves strokeWidth 9 and lineWidth 4.
     */
    public void resetDefaults() {
        setLineWidth(4);
        setTool(AnnotationTool.None);
        // setFillColor sets the stroke to index 3 as well; the next line replaces it, ending with
        // fill at index 3 and stroke at index 2.
        setFillColor(PRESET_COLORS[3]);
        setStrokeColor(PRESET_COLORS[2]);
        setStrokeWidth(9);
        setFontFamily("SANS_SERIF");
        setFontSize(19);
        setFontColor(PRESET_COLORS[6]);
        isLocked = false;
    }

    public int getSignStage() {
        return signStage;
    }

    public void setSignStage(int signStage) {
        this.signStage = signStage;
    }

    public Contact getAssignee() {
        return assignee;
    }

    public void setAssignee(Contact assignee) {
        this.assignee = assignee;
    }

    public String getLabelSignature() {
        return labelSignature;
    }

    public void setLabelSignature(String labelSignature) {
        this.labelSignature = labelSignature;
    }

    public String getLabelInitials() {
        return labelInitials;
    }

    public void setLabelInitials(String labelInitials) {
        this.labelInitials = labelInitials;
    }

    public String getLabelDate() {
        return labelDate;
    }

    public void setLabelDate(String labelDate) {
        this.labelDate = labelDate;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public float getLabelFontSize() {
        return labelFontSize;
    }

    public void setLabelFontSize(float labelFontSize) {
        this.labelFontSize = labelFontSize;
    }

    public String getCheckEmptyPath() {
        return checkEmptyPath;
    }

    public void setCheckEmptyPath(String checkEmptyPath) {
        this.checkEmptyPath = checkEmptyPath;
    }

    public String getCheckCheckedPath() {
        return checkCheckedPath;
    }

    public void setCheckCheckedPath(String checkCheckedPath) {
        this.checkCheckedPath = checkCheckedPath;
    }

    public String getMySignaturePath() {
        return mySignaturePath;
    }

    public void setMySignaturePath(String mySignaturePath) {
        this.mySignaturePath = mySignaturePath;
    }

    public String getMyInitialPath() {
        return myInitialPath;
    }

    public void setMyInitialPath(String myInitialPath) {
        this.myInitialPath = myInitialPath;
    }

    /**
     * Creates the two maps on first use and empties them afterwards, so the same instances are
     * reused across calls.
     */
    public void clearCheckStates() {
        if (checkStates == null) {
            checkStates = new HashMap<String, Boolean>();
        } else {
            checkStates.clear();
        }
        if (assignees == null) {
            assignees = new HashMap<String, Contact>();
        } else {
            assignees.clear();
        }
    }

    /**
     * Ignored until clearCheckStates has created the map, so states set before that call are lost.
     */
    public void setCheckState(String uniqueId, boolean state) {
        if (checkStates != null) {
            checkStates.put(uniqueId, state);
        }
    }

    /**
     * An id that was never set reads as unchecked, and so does any id while the map is still null.
     */
    public boolean isChecked(String uniqueId) {
        boolean isChecked = false;
        if (checkStates != null && checkStates.containsKey(uniqueId)) {
            isChecked = checkStates.get(uniqueId);
        }
        return isChecked;
    }

    /**
     * Unlike setCheckState this has no null guard, so clearCheckStates must run first or the call
     * throws NullPointerException.
     */
    public void putAssignee(String uniqueId, Contact user) {
        assignees.put(uniqueId, user);
    }

    /**
     * Returns null for an unknown id or when the map has not been created yet.
     */
    public Contact getAssigneeFor(String uniqueId) {
        Contact assignee = null;
        if (assignees != null && assignees.containsKey(uniqueId)) {
            assignee = assignees.get(uniqueId);
        }
        return assignee;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public float getDensity() {
        return this.density;
    }

    public void setCurrentElement(SvgElement currentElement) {
        this.currentElement = currentElement;
    }

    public SvgElement getCurrentElement() {
        return this.currentElement;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return this.scale;
    }

    public void setDrawableRect(RectF drawableRect) {
        this.drawableRect = drawableRect;
    }

    public RectF getDrawableRect() {
        return this.drawableRect;
    }
}
