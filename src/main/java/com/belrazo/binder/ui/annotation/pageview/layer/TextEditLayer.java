/*
 * Overlays one in-place editor on the page for a single TextElement. showEditor replaces any
 * earlier editor with an SvgTextEditor placed at the element's coordinates, gives it focus and the
 * soft keyboard after a short delay, and may open the text style picker. The keyboard's done
 * action writes the editor text into the element and reports onDrawFinished to drawCallback. For a
 * special sign field in sign stage 2, it then reselects the element by id through selectCallback.
 * hideEditor takes the keyboard and editor away again. setDrawCallback and setPageControl are
 * expected before showEditor, which passes drawCallback to the editor and calls pageControl unless
 * the sign stage is 2 or 4.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.control2.Layer;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.widget.SvgTextEditor;
import com.belrazo.binder.ui.page.file.PageFileUtils;
import com.syvilor.element.SvgElement;
import com.syvilor.element.TextElement;

import java.util.List;

public class TextEditLayer extends FrameLayout implements Layer, PageLayer, PageLayer.MatrixListener {
    private SelectCallback selectCallback;
    private DrawCallback drawCallback;
    private SvgTextEditor editText;
    private TextElement textElement;
    private PageControl pageControl;
    /**
     * Last matrix passed to onMatrixChanged.
     */
    private Matrix displayMatrix;

    public TextEditLayer(Context context) {
        super(context);
    }

    public void setSelectCallback(SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    public void setDrawCallback(DrawCallback drawCallback) {
        this.drawCallback = drawCallback;
    }

    public void showEditor(TextElement svgTextareaElement) {
        // Makes the layer focusable and lets it take focus before its children. The editor itself
        // is focused only from the delayed task further down.
        setFocusableInTouchMode(true);
        setFocusable(true);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        requestFocus();

        // Only one editor exists at a time: a second showEditor call removes the previous view
        // before building the new one.
        if (editText != null) {
            removeView(editText);
            editText = null;
        }

        textElement = svgTextareaElement;

        // The editor gets the drawCallback held at this moment, so setDrawCallback must come first
        // for the editor to see it.
        editText = new SvgTextEditor(getContext(), svgTextareaElement, drawCallback);

        editText.setBackgroundResource(android.R.color.transparent);
        // The done action is what the listener below waits for to commit the text.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Special sign field types get a single-line highlighted field with a minimum width of 100
        // times the global annotation scale. For example, scale 2 gives 200 px.
        if (PageFileUtils.isSpecialType(textElement.getSignFieldType())) {
            editText.setBackgroundColor(Color.parseColor("#FFC107"));
            editText.setSingleLine(true);
            editText.setMinimumWidth((int) (100 * AnnotationSettings.getInstance().getScale()));
        }

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        // Only IME_ACTION_DONE is handled; any other action returns false, so the text view's
        // default handling runs.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean ret = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Text is copied back before onDrawFinished, so the finish handler sees the
                    // edited contents.
                    textElement.setContents(editText.getText().toString());

                    drawCallback.onDrawFinished();

                InputMethodManager imm = (InputMethodManager) getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    // For a special sign field in sign stage 2, the element is selected again by
                    // its unique id once editing is done.
                    if (textElement != null
                        && PageFileUtils.isSpecialType(textElement.getSignFieldType())
                        && AnnotationSettings.getInstance().getSignStage() == 2) {
                        selectCallback.selectElementById(textElement.getUniqueId());
                    }
                    ret = true;
                }

                return ret;
            }

        });
        // The view must be added before updateEditorLayout, which reads the layout params attached
        // here.
        addView(editText, params);
        updateEditorLayout();

        // Focus is cleared on both the editor and the layer right after adding. Focus and the soft
        // keyboard come back only when the task posted below runs, 300 ms later.
        editText.clearFocus();
        clearFocus();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);

        // In every sign stage except 2 and 4, the text style picker is shown for this element's tag
        // data at its X position.
        if (AnnotationSettings.getInstance().getSignStage() != 2
            && AnnotationSettings.getInstance().getSignStage() != 4) {
            // The picker starts from the element's current tag data, at its X position, with 0 as
            // the last argument.
            pageControl.showTextStyleSelectView(svgTextareaElement.toTagData(), svgTextareaElement.getX(),
                    0);
        }
    }

    /**
     * Positions the editor through frame margins taken from the element's coordinates, truncated
     * to int (x 12.7 gives leftMargin 12). Special sign fields are also pinned to top-left gravity
     * and given the element's height. Requires showEditor to have added the editor first, so that
     * it has layout params.
     */
    public void updateEditorLayout() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) editText.getLayoutParams();
        lp.leftMargin = (int) textElement.getX();
        lp.topMargin = (int) textElement.getY();
        if (PageFileUtils.isSpecialType(textElement.getSignFieldType())) {
            editText.setGravity(Gravity.TOP | Gravity.LEFT);
            lp.height = (int) textElement.getHeight();
        }
        editText.refresh();
    }

    /**
     * Keyboard hiding, view removal and pageControl.hideTextStyleSelectView happen only when an
     * editor was created. The layer is hidden either way.
     */
    public void hideEditor() {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            removeView(editText);
            pageControl.hideTextStyleSelectView();
        }

        setVisibility(GONE);
    }

    /**
     * Lifecycle and element hooks are empty: the layer keeps no element list and edits only the
     * element handed to showEditor.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setPageSize(float width, float height) {

    }

    @Override
    public void addElements(int type, List<SvgElement> newSvgElementList) {

    }

    @Override
    public void removeElement(int type, SvgElement oldSvgElement) {

    }

    @Override
    public void removeElements(int type, List<SvgElement> oldSvgElementList) {

    }

    @Override
    public void addElement(int type, SvgElement newSvgElement) {

    }

    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    /**
     * Every gesture hook returns false, so the layer never claims scrolls, scales, rotations or
     * taps, and isVisibleAt reports no hit anywhere.
     */
    @Override
    public boolean scrollContentBy(float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean scaleTo(float scaleFactor, float focusX, float focusY, float deltaFactor) {
        return false;
    }

    @Override
    public boolean rotate(int degree) {
        return false;
    }

    @Override
    public boolean tapAt(float x, float y) {
        return false;
    }

    @Override
    public boolean isVisibleAt(float x, float y) {
        return false;
    }

    @Override
    public void onMatrixChanged(Matrix m) {
        displayMatrix = m;
    }
}
