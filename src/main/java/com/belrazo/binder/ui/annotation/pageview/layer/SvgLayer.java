/*
 * Keeps one page's annotation elements in page coordinates, draws them through the current display
 * matrix, and mirrors every add, update, remove and hide to AnnotationRemote while recording
 * UndoableActions. Edits change model.getElements() and push an action whose type the code uses as
 * 0 for create, 1 for remove, 2 for update, 3 for hide and 4 for show. When a remote call fails,
 * the element is hidden, put back or restored. The undo manager's busy flag stops replays from
 * recording again. onMatrixChanged must supply scale and translation before drawing, hit tests or
 * unapplyMatrix give useful results. Taps select image or audio-bubble elements, play a bubble's
 * audio, or show its text.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.service.AsyncCallbacks.Callback;
import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.control2.Layer;
import com.belrazo.binder.ui.annotation.pageview.control2.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.control2.UndoableAction;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.AnnotationRemote;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.page.file.PageFileUtils;
import com.belrazo.util.Log;
import com.syvilor.element.AudioElement;
import com.syvilor.element.BubbleGroup;
import com.syvilor.element.SvgElement;
import com.syvilor.element.SvgGroup;
import com.syvilor.element.SvgImage;
import com.syvilor.element.SvgPage;
import com.syvilor.element.SvgPath;
import com.syvilor.element.TextElement;
import com.syvilor.parser.SvgParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class SvgLayer extends View implements Layer, PageLayer.MatrixListener, TouchLayer {

    /**
     * Elements here are unscaled page geometry, and their list order is draw order: findElementAt
     * walks it from the end, so the element drawn last is hit first.
     */
    private SvgPage model = new SvgPage();

    private float viewWidth;
    private float viewHeight;
    /**
     * Screen-space copies built by onDraw. As a CopyOnWriteArrayList, each loop iterates a
     * snapshot, so onDraw can append while tapAt or findElementsInRect is iterating.
     */
    private List<SvgElement> displayElements = new CopyOnWriteArrayList<>();
    /**
     * Holds the same copy objects as displayElements, keyed by unique id; removeElement and clear
     * update both together so they stay in step.
     */
    private Map<String, SvgElement> displayElementMap = new HashMap<>();
    private Matrix displayMatrix;

    /**
     * Only MSCALE_X is read, so vertical scale is taken to equal horizontal scale. Example: scale
     * 2 with translation (10, 20) gives invertScale 0.5 and inverse translation (-5, -10).
     */
    private float scale, invertScale;
    private float translateX, translateY;
    private float invertTranslateX,  invertTranslateY;

    /**
     * At most one player is held; it is released when stopped, when replaced by a new one, or on
     * detach.
     */
    private MediaPlayer mediaPlayer;

    private PageControl pageControl;
    private AnnotationRemote modelCallback;
    private SelectCallback selectCallback;
    /**
     * Maps the exact SVG markup of a locally created element to its local id, so addTaggedSvg can
     * recognise the same markup when it arrives under another id.
     */
    private Map<String, String> tagToUniqueId = new HashMap<>();

    public SvgLayer(Context context) {
        super(context);
    }

    /**
     * Returns false: this layer takes its scale from onMatrixChanged rather than from gestures.
     */
    @Override
    public boolean scaleTo(float scaleFactor, float wCenter, float hCenter, float focusScale) {
        return false;
    }

    @Override
    public boolean scrollContentBy(float dx, float dy) {
        return false;
    }

    /**
     * Hit-tests the display copies, which are already in screen coordinates, so only elements
     * drawn at least once can be picked. Only Image and AudioBubble shapes qualify, and the first
     * match in list order wins. selectCallback must already be set.
     */
    @Override
    public boolean tapAt(float x, float y) {
        boolean ret = false;
        for (SvgElement e : displayElements) {
            if (e.contains(x, y) && (e.getShapeType() == AnnotationTool.Image || e.getShapeType() == AnnotationTool.AudioBubble)) {
                selectCallback.onSelectElement(e);
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public boolean rotate(int angle) {
        return false;
    }

    /**
     * Finds the topmost audio bubble at the point. If its audio file exists on disk, the tap
     * toggles playback and returns true. Otherwise a text element whose tag data is neither bubble
     * nor voice is shown as floating text, and false is returned. Points with no bubble also
     * return false.
     */
    @Override
    public boolean isVisibleAt(float x, float y) {
        BubbleGroup bubbleGroup = (BubbleGroup)findElementAt(x, y, AnnotationTool.AudioBubble);
        if (bubbleGroup != null) {
            final RectF bounds = bubbleGroup.getBounds();
            AudioElement audioElement = (AudioElement)bubbleGroup.findElement(AudioElement.class);
            // The file must exist on disk; a recorded path alone does not start playback.
            if (audioElement != null && audioElement.getPath() != null && new File(audioElement.getPath()).exists()) {
                // A tap during playback only stops it, without restarting, and the indicator is
                // hidden at the bubble's bounds.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // stop audio
                    mediaPlayer.stop();
                    mediaPlayer.release();

                    pageControl.showBubblePlayIndicator(false, bounds);

                    mediaPlayer = null;
                    return true;
                }

                try {
                    // A player left from an earlier, finished playback is released before a new
                    // one replaces it.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = new MediaPlayer();

                    // bounds is captured final, so the indicator is hidden at the same rectangle
                    // where it was shown.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            pageControl.showBubblePlayIndicator(false, bounds);
                        }
                    });

                    try {
                        mediaPlayer.setDataSource(audioElement.getPath());
                    } catch (IOException e) {
                        // A data-source failure is only logged; the code goes on to prepare, and
                        // the method still returns true.
                        Log.e("SvgLayer", "onSingleTapConfirmed: Error when play audio", e);
                    }

                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // play
                            mediaPlayer.start();
                            // The indicator is shown only once preparation completes and playback
                            // starts.
                            pageControl.showBubblePlayIndicator(true, bounds);
                        }
                    });

                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                            Log.e("SvgLayer", "onError() called with: mediaPlayer = [" + mediaPlayer + "], i = [" + i + "], i1 = [" + i1 + "]");
                            pageControl.showBubblePlayIndicator(false, bounds);
                            // Returning false makes MediaPlayer also call the completion listener,
                            // which hides the indicator again.
                            return false;
                        }
                    });

                    // Returns at once; playback starts only in onPrepared.
                    mediaPlayer.prepareAsync();
                } catch (IllegalStateException e) {
                    Log.e("SvgLayer", "onSingleTapConfirmed", e);
                }
                return true;
            }

            TextElement textElement = (TextElement)bubbleGroup.findElement(TextElement.class);
            if (textElement != null)
            {
                // The tag data's flags decide whether text is shown: both must be false.
                BubbleTagData tagData = bubbleGroup.toTagData();
                if (!tagData.isBubble && !tagData.isVoice) {
                    pageControl.showBubbleText(textElement.getContents(), bounds.centerX(),
                            bounds.centerY(), textElement.getFillColor(),
                            textElement.getFontSize(), textElement.getStrokeColor(),
                            textElement.getStrokeWidth(), tagData.createTypeface());
                }
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        // Pause and resume only toggle the model's cached flag.
        model.setCached(true);
    }

    @Override
    public void onResume() {
        model.setCached(false);
    }

    @Override
    public void setPageSize(float width, float height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * Returns the nine matrix values in Matrix order, read through constants such as MSCALE_X and
     * MTRANS_X.
     */
    private float[] getMatrixValues(Matrix displayMatrix) {
        float[] mValues = new float[9];
        displayMatrix.getValues(mValues);
        return mValues;
    }

    /**
     * Only elements passing isDrawable are drawn. Each gets one display copy per unique id,
     * created on first draw and refreshed from the model on later frames. Copies are never pruned
     * here; only removeElement and clear drop them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (SvgElement e : model.getElements()) {
            if (!e.isDrawable()) {
                continue;
            }

            if (!displayElementMap.containsKey(e.getUniqueId())) {
                SvgElement de = e.cloneElement();

                // Scale is applied before the move, so a screen position is page position times
                // scale plus translation. Example: page x 100 with scale 2 and tx 10 becomes 210.
                de.scale(scale);
                de.moveLimited(translateX, translateY, false);
                de.draw(canvas);

                displayElementMap.put(e.getUniqueId(), de);
                displayElements.add(de);
            } else {
                SvgElement de = displayElementMap.get(e.getUniqueId());

                // copyFrom restores the model geometry first, so scaling applies once per frame
                // instead of building up across frames.
                de.copyFrom(e);
                de.scale(scale);
                de.moveLimited(translateX, translateY, false);
                de.draw(canvas);
            }
        }
    }

    /**
     * Same as the two-argument form with no callback; used by bringToFront and by the undo replay
     * handlers.
     */
    public void addElement(SvgElement svgElement) {
        Log.d("SvgLayer", "addSvg() called with: svgElement = [" + svgElement + "], tag = " + svgElement.toSvg());

        addElement(svgElement, null);
    }

    /**
     * Chooses update or create by whether the model already holds an equal element (indexOf uses
     * equals). Each branch changes the model and redraws at once, then calls the remote store. On
     * failure, an update rolls back to the old copy and a create hides the new element. The
     * caller's callback is told first, then the toolbar is refreshed.
     */
    public void addElement(final SvgElement svgElement, final Callback<Void> callback) {
        Log.i("SvgLayer", "addSvg() called with: svgElement = {}, callback = {}", svgElement, callback);

        // Check state is recorded by unique id only for special sign-field types, using the
        // element's filled flag.
        if (PageFileUtils.isSpecialType(svgElement.getSignFieldType())) {
            AnnotationSettings.getInstance().setCheckState(svgElement.getUniqueId(), svgElement.isFilled());
        }

        // For a filled element of sign field type 70 or 60, the cast requires an SvgImage.
        if (svgElement.isFilled() && (svgElement.getSignFieldType() == 70 ||
                svgElement.getSignFieldType() == 60)) {
            ((SvgImage)svgElement).restoreOriginalBounds();
        }

        // Element already in the model: update it instead of creating it
        final int pos = model.getElements().indexOf(svgElement);
        if (pos != -1) {
            // The old element is cloned before being replaced; this clone is both the rollback
            // value and the undo entry's old side.
            final SvgElement oldSvgElement = model.getElements().get(pos).cloneElement();

            Callback<Void> updateCallback = new Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    updateToolbar();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }

                    // Every error code except 400 rolls back: the old copy goes back at the same
                    // index and is shown. With 400, the new element stays in place.
                    if (errorCode != 400) {
                        model.getElements().set(pos, oldSvgElement);
                        hideElement(oldSvgElement.getUniqueId(), false);
                        invalidate();
                        updateToolbar();
                    }
                }
            };

            model.getElements().set(pos, svgElement);
            svgElement.setHidden(false);
            // busy is set while actions are replayed, so updates made by a replay are not recorded
            // again. The entry has action 2 with the old and new clones.
            if (!UndoRedoManager.getInstance().busy) {
                SvgElement undoSvgElement = oldSvgElement.cloneElement();
                undoSvgElement.setHidden(false);
                UndoRedoManager.getInstance().pushUndo(new UndoableAction(this, 2, undoSvgElement, svgElement.cloneElement()));
            }

            // Only elements with file paths send image and remark paths; the others pass null.
            if (svgElement.hasFilePaths()) {
                ArrayList<String> imagePathList = new ArrayList<>();
                ArrayList<String> remarkPathList = new ArrayList<>();
                svgElement.loadPaths(imagePathList, remarkPathList);
                modelCallback.updateAnnotation(svgElement.getUniqueId(),
                        svgElement.toSvg(),
                        svgElement.getSignFieldType(),
                        imagePathList,
                        remarkPathList,
                        updateCallback);
            } else {
                modelCallback.updateAnnotation(svgElement.getUniqueId(),
                        svgElement.toSvg(),
                        svgElement.getSignFieldType(),
                        null,
                        null,
                        updateCallback);
            }

            // The redraw makes onDraw copy the new geometry into the existing display copy under
            // the same id.
            invalidate();
        } else {
            // New elements are appended, so they draw on top and findElementAt hits them first.
            model.addElement(svgElement);
            String svgTag = svgElement.toSvg();
            // The same svgTag string is stored here and sent to createAnnotation, so addTaggedSvg
            // can match it exactly.
            tagToUniqueId.put(svgTag, svgElement.getUniqueId());

            if (!UndoRedoManager.getInstance().busy) {
                // A create is recorded as action 0, with the same element cloned as both old and
                // new.
                UndoRedoManager.getInstance().pushUndo(new UndoableAction(this, 0, svgElement.cloneElement(), svgElement.cloneElement()));
            }

            Callback<Void> createCallback = new Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    updateToolbar();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }

                    // A failed create hides the element rather than removing it, so it stays in
                    // the model.
                    hideElement(svgElement.getUniqueId(), true);
                    invalidate();
                    updateToolbar();
                }
            };

            if (svgElement.hasFilePaths()) {
                ArrayList<String> imagePathList = new ArrayList<>();
                ArrayList<String> remarkPathList = new ArrayList<>();
                svgElement.loadPaths(imagePathList, remarkPathList);
                modelCallback.createAnnotation(svgElement.getUniqueId(), svgTag, svgElement.getSignFieldType(),
                        imagePathList, remarkPathList, createCallback);
            } else {
                modelCallback.createAnnotation(svgElement.getUniqueId(), svgTag, svgElement.getSignFieldType(),
                        null, null, createCallback);
            }

            invalidate();
        }
    }

    /**
     * Only elements already in the model are updated; others are skipped. The remote updates have
     * no callback and no rollback. A single update entry is still recorded, even for an empty list.
     */
    public void addElements(List<SvgElement> svgElements) {
        Log.d("SvgLayer", "addSvg() called with: svgElements = [" + svgElements + "]");

        // oldElements and elementToUpdate are filled in the same order, so the undo entry pairs
        // each old copy with its replacement by index.
        final List<SvgElement> oldElements = new ArrayList<>();
        final List<SvgElement> elementToUpdate = new ArrayList<>();

        for (SvgElement svgElement : svgElements) {
            final int pos = model.getElements().indexOf(svgElement);
            if (pos != -1) {
                SvgElement oldSvgElement = model.getElements().get(pos).cloneElement();
                oldSvgElement.setHidden(false);
                oldElements.add(oldSvgElement);
                model.getElements().set(pos, svgElement);
                svgElement.setHidden(false);

                elementToUpdate.add(svgElement);
            }
        }

        for (SvgElement svgElement : elementToUpdate) {
            if (svgElement.hasFilePaths()) {
                ArrayList<String> imagePathList = new ArrayList<>();
                ArrayList<String> remarkPathList = new ArrayList<>();
                svgElement.loadPaths(imagePathList, remarkPathList);
                modelCallback.updateAnnotation(svgElement.getUniqueId(),
                        svgElement.toSvg(),
                        svgElement.getSignFieldType(),
                        imagePathList,
                        remarkPathList,
                        null);
            } else {
                modelCallback.updateAnnotation(svgElement.getUniqueId(),
                        svgElement.toSvg(),
                        svgElement.getSignFieldType(),
                        null,
                        null,
                        null);
            }
        }

        // The new side holds clones, so later edits to the model objects do not change the
        // recorded entry.
        if (!UndoRedoManager.getInstance().busy) {
            final List<SvgElement> newElements = new ArrayList<>();
            for (SvgElement svgElement : elementToUpdate) {
                newElements.add(svgElement.cloneElement());
            }
            UndoRedoManager.getInstance().pushUndo(new UndoableAction(this, 2, oldElements, newElements));
        }
        invalidate();
    }

    /**
     * Parses the markup into elements, converts each according to elementType, gives each the
     * passed uniqueId and appends it to the model. Returns true only when the markup matched a
     * locally created element whose id was then replaced. Parse errors are logged, and the return
     * value still reflects the replacement.
     */
    public boolean addTaggedSvg(String uniqueId, int elementType, String svgTag) {
        Log.d("SvgLayer", "addSvg() called with: uniqueId = [" + uniqueId + "], elementType = [" + elementType + "], svgTag = [" + svgTag + "]");
        boolean ret = false;

        // Matching uses exact string equality of the markup.
        if (tagToUniqueId.containsKey(svgTag)) {
            final String oldId = tagToUniqueId.get(svgTag);
            Log.d("SvgLayer", "Detect svg uniqueId changed from " + oldId + " to " + uniqueId);

            // The local copy is removed without a remote delete or an undo entry; the parsed
            // element below takes its place under the new id. The undo manager's stored ids are
            // switched to match.
            replaceUniqueId(oldId, uniqueId);
            UndoRedoManager.getInstance().replaceId(oldId, uniqueId);

            // The entry is removed, so a second arrival of the same markup is treated as a new
            // element.
            tagToUniqueId.remove(svgTag);

            ret = true;
        }

        try {
            SvgPage image = SvgParser.parseString(svgTag);
            for (SvgElement e : image.getElements()) {
                // Groups whose SVG id starts with one of these prefixes become audio bubbles.
                if (e instanceof SvgGroup && !TextUtils.isEmpty(e.getSvgId())) {
                    if (e.getSvgId().startsWith("audioBubble") ||
                            e.getSvgId().startsWith("audioTag") ||
                            e.getSvgId().startsWith("textTag")) {
                        e = ((SvgGroup) e).toAudioBubble();
                    }
                }

                // Each elementType converts through a cast, which requires the parsed element to
                // be of that class; a mismatch throws ClassCastException, which this method does
                // not catch.
                if (elementType == 30) {
                    e = ((SvgImage) e).toSignature();
                }

                if (elementType == 10) {
                    e = ((SvgPath) e).toArrowLine();
                }
                if (elementType == 60) {
                    e = ((SvgImage) e).toSignSignature();
                }
                if (elementType == 70) {
                    e = ((SvgImage) e).toSignInitials();
                }
                if (elementType == 100) {
                    e = ((SvgImage) e).toSignCheckbox();
                }
                if (elementType == 80) {
                    e = ((TextElement) e).toSignDateElement();
                }
                if (elementType == 90) {
                    e = ((TextElement) e).toSignTextElement();
                }

                // Every element parsed from one markup string receives the same uniqueId.
                e.setUniqueId(uniqueId);
                model.addElement(e);

                e.setModelCallback(modelCallback);
                // A finished child load triggers a redraw; load errors are ignored.
                e.loadChildren(new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        invalidate();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                });
            }
        } catch (XmlPullParserException e) {
            Log.e("SvgLayer", "addSvg", e);
        } catch (IOException e) {
            Log.e("SvgLayer", "addSvg", e);
        }
        return ret;
    }

    /**
     * Removes the element locally, sends the remote delete and records the removal.
     */
    public void removeElement(String id) {
        Log.d("SvgLayer", "removeSvg() called with: id = [" + id + "]");
        removeElement(id, false);
    }

    /**
     * Returns the first element with the id, or null for a null or empty id.
     */
    private SvgElement findElementById(List<SvgElement> elements, String id) {
        if (!TextUtils.isEmpty(id)) {
            for (SvgElement e : elements) {
                if (id.equals(e.getUniqueId())) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Empties the model and both display caches without remote calls or undo entries.
     */
    public void clear() {
        if (model != null) {
            model.getElements().clear();
        }
        displayElements.clear();
        displayElementMap.clear();
        invalidate();
    }

    /**
     * When isFromModel is true the change came from the store, so no delete is sent and no undo
     * entry is pushed. The display copy is dropped in every case.
     */
    public void removeElement(final String id, boolean isFromModel) {
        Log.d("SvgLayer", "removeSvg() called with: id = [" + id + "], isFromModel = [" + isFromModel + "]");

        if (model != null) {
            SvgElement toRemove = findElementById(model.getElements(), id);
            if (toRemove != null) {
                // The index is taken before removal so a failed delete can reinsert the element at
                // its old place.
                final int pos = model.getElements().indexOf(toRemove);
                model.getElements().remove(toRemove);

                if (!isFromModel) {
                    modelCallback.deleteAnnotation(id, toRemove.getSignFieldType(), new Callback<Void>() {

                        @Override
                        public void onCompleted(Void response) {
                            updateToolbar();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            updateToolbar();

                            if (pos != -1) {
                                // Every error except 404 puts the element back at its old index
                                // and shows it. If the list has shrunk below that index, add
                                // throws IndexOutOfBoundsException, which is caught.
                                if (errorCode != 404) {
                                    try {
                                        model.getElements().add(pos, toRemove);

                                        hideElement(toRemove.getUniqueId(), false);

                                        invalidate();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }

                if (!UndoRedoManager.getInstance().busy) {
                    if (!isFromModel) {
                        // The removal is recorded as action 1, with the removed object as both old
                        // and new.
                        UndoRedoManager.getInstance().pushUndo(new UndoableAction(this, 1, toRemove, toRemove));
                    }
                }
            }
        }

        // Dropping the display copy keeps tapAt and findElementsInRect from seeing it, and a later
        // element with the same id gets a fresh copy.
        SvgElement toRemove = findElementById(displayElements, id);
        if (toRemove != null) {
            displayElements.remove(toRemove);
        }

        displayElementMap.remove(id);

        invalidate();
    }

    /**
     * Elements are collected before removal. busy keeps each removeElement call from recording, so
     * one list entry with action 1 is pushed instead. The list-based handlers below replay action
     * 1 for each element.
     */
    public void removeElements(List<String> ids) {
        // Elements are collected before removal, because afterwards they are no longer in the
        // model to be found.
        final List<SvgElement> elementsToDelete = new ArrayList<>(ids.size());
        for (SvgElement element : model.getElements()) {
            if (ids.contains(element.getUniqueId())) {
                elementsToDelete.add(element);
            }
        }

        UndoRedoManager.getInstance().busy = true;
        for (String id : ids) {
            removeElement(id);
        }
        UndoRedoManager.getInstance().busy = false;

        UndoRedoManager.getInstance().pushUndo(new UndoableAction(this, 1, elementsToDelete, elementsToDelete));
    }

    /**
     * Changes only the first element with this id and records action 3 for hide or 4 for show. The
     * remote rollback paths call this too, so they also record an entry unless busy is set.
     */
    public void hideElement(String id, boolean hidden) {
        Log.d("SvgLayer", "hideSvg() called with: id = [" + id + "], hidden = [" + hidden + "]");
        for (SvgElement e : model.getElements()) {
            if (e.getUniqueId().equals(id)) {
                e.setHidden(hidden);

                if (!UndoRedoManager.getInstance().busy) {
                    UndoRedoManager.getInstance().pushUndo(new UndoableAction(this,
                            hidden ? 3 : 4, e, e));
                }
                break;
            }
        }
        invalidate();
    }

    /**
     * Hides or shows every matching element and records them in one list entry, even when nothing
     * matched.
     */
    public void hideElements(List<String> ids, boolean hidden) {
        Log.d("SvgLayer", "hideSvg() called with: ids = [" + ids + "], hidden = [" + hidden + "]");

        final List<SvgElement> elements = new ArrayList<>(ids.size());
        for (SvgElement e : model.getElements()) {
            if (ids.contains(e.getUniqueId())) {
                elements.add(e);
                e.setHidden(hidden);
            }
        }

        if (!UndoRedoManager.getInstance().busy) {
            UndoRedoManager.getInstance().pushUndo(new UndoableAction(this,
                    hidden ? 3 : 4, elements, elements));
        }
        invalidate();
    }

    /**
     * Sets the flag on the passed objects themselves instead of looking them up by id.
     */
    public void hideElementList(List<SvgElement> svgElementList, boolean hidden) {
        for (SvgElement e : svgElementList) {
            e.setHidden(hidden);
        }

        if (!UndoRedoManager.getInstance().busy) {
            UndoRedoManager.getInstance().pushUndo(new UndoableAction(this,
                    hidden ? 3 : 4, svgElementList, svgElementList));
        }
        invalidate();
    }

    /**
     * x and y are screen coordinates. Each model element is cloned and mapped to the screen, so
     * the model is not changed. The search runs top-down and returns the first element that passes
     * the tool filters. Example: with tool Image over an AudioBubble element, outside sign stage
     * 1, none of the return conditions hold, so the search goes on to the elements below.
     */
    public SvgElement findElementAt(float x, float y, AnnotationTool shapeDrawStyle) {
        for (int i = model.getElements().size() - 1; i >= 0; i--) {
            SvgElement e = model.getElements().get(i).cloneElement();

            e.scale(scale);
            e.move(translateX, translateY);
            // The path is rebuilt after the transform, so contains tests the moved geometry.
            e.updatePath();

            if (e.contains(x, y)) {
                if (shapeDrawStyle == AnnotationTool.AudioBubble && shapeDrawStyle != e.getShapeType()) {
                    continue;
                }

                if (shapeDrawStyle == AnnotationTool.Sign && !PageFileUtils.isSpecialType(e.getSignFieldType())) {
                    continue;
                }

                // In sign stage 2, a special field assigned to someone other than the current user
                // cannot be picked.
                if (shapeDrawStyle == AnnotationTool.Sign && PageFileUtils.isSpecialType(e.getSignFieldType()) && AnnotationSettings.getInstance().getSignStage() == 2) {
                    if (AnnotationSettings.getInstance().getAssigneeFor(e.getUniqueId()) != null
                            && !AnnotationSettings.getInstance().getAssigneeFor(e.getUniqueId()).isMyself()) {
                        // Not allow select when current stage is not completed
                        continue;
                    }
                }

                if (shapeDrawStyle == AnnotationTool.Select
                || shapeDrawStyle == AnnotationTool.Eraser
                || shapeDrawStyle == e.getShapeType()
                || AnnotationSettings.getInstance().getSignStage() == 1) {
                    return e;
                }
            }
        }

        return null;
    }

    /**
     * Returns null, not an empty list, for any tool but Select. Display copies are already in
     * screen space, so rectF is in screen coordinates; clones are returned.
     */
    public List<SvgElement> findElementsInRect(RectF rectF, AnnotationTool shapeDrawStyle) {
        List<SvgElement> elements = null;
        if (shapeDrawStyle == AnnotationTool.Select) {
            elements = new ArrayList<>();
            for (SvgElement e : displayElements) {
                e.updatePath();

                if (e.getBounds().intersect(rectF)) {
                    elements.add(e.cloneElement());
                }
            }
        }
        return elements;
    }

    /**
     * Converts the passed element from screen to page coordinates in place. Example with scale 2
     * and translation 10: screen x 210 scales to 105, then moves by -5 to 100.
     */
    public void unapplyMatrix(SvgElement svgElement) {
        Log.d("SvgLayer", "unapplyMatrix() called with: svgElement = [" + svgElement + "]");
        svgElement.scale(invertScale);
        svgElement.moveLimited(invertTranslateX, invertTranslateY, false);
    }

    public void setSelectCallback(SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    /**
     * Removing and then re-adding the same object appends it to the end, so it draws last and is
     * hit first. Because the element is gone when addElement runs, this sends a remote delete
     * followed by a create and records a remove and a create. The context menu is hidden even when
     * no element matches.
     */
    public void bringToFront(String uniqueId) {
        SvgElement svgElement = null;
        for (SvgElement e : model.getElements()) {
            if (e.getUniqueId().equals(uniqueId)) {
                svgElement = e;
                break;
            }
        }

        if (svgElement != null) {
            removeElement(uniqueId);
            addElement(svgElement);
        }

        pageControl.hideSelectContextMenu();
    }

    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    public void setModelCallback(AnnotationRemote modelCallback) {
        this.modelCallback = modelCallback;
    }

    /**
     * Removes the element under oldId without a remote delete or undo entry; addTaggedSvg then
     * adds the parsed element under the new id.
     */
    public void replaceUniqueId(String oldId, String newId) {
        removeElement(oldId, true);
    }

    /**
     * Returns a screen-space clone of the first match, or null; the model element is left as it
     * is. uniqueId must not be null.
     */
    public SvgElement getElementById(String uniqueId) {
        for (SvgElement element : model.getElements()) {
            if (uniqueId.equals(element.getUniqueId())) {
                SvgElement newSvgElement = element.cloneElement();
                newSvgElement.updatePath();

                Log.i("jdoe", "getElementById: original svg tag = " + newSvgElement.toSvg());
                Log.i("jdoe", "getElementById: scale = {}, tx = {}, ty = {}", scale, translateX, translateY);

                newSvgElement.scale(scale);
                newSvgElement.move(translateX, translateY);
                return newSvgElement;
            }
        }
        return null;
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {
        Log.d("SvgLayer", "onDisplayMatrixChanged() called with: displayMatrix = [" + matrix + "]");

        displayMatrix = matrix;

        float[] mValues = getMatrixValues(displayMatrix);
        scale = mValues[Matrix.MSCALE_X];
        // The scale is also published to AnnotationSettings for code outside this layer.
        AnnotationSettings.getInstance().setScale(scale);

        translateX = mValues[Matrix.MTRANS_X];
        translateY = mValues[Matrix.MTRANS_Y];

        Matrix invertMatrix = new Matrix();
        // The inverse values feed unapplyMatrix.
        if (displayMatrix != null) {
            displayMatrix.invert(invertMatrix);
            float[] mInvertValues = getMatrixValues(invertMatrix);
            invertScale = mInvertValues[Matrix.MSCALE_X];
            invertTranslateX = mInvertValues[Matrix.MTRANS_X];
            invertTranslateY = mInvertValues[Matrix.MTRANS_Y];
        }

        invalidate();
    }

    /**
     * Replays the old side of an action by its type. 0 removes the created element. 1 re-adds a
     * clone through the create branch. 2 re-adds the old clone, which indexOf routes to the update
     * branch. 3 shows and 4 hides. Clones go into the model, so the object stored in the action is
     * not the one edited later.
     */
    @Override
    public void addElement(int actionType, SvgElement oldSvgElement) {
        switch (actionType) {
            case 0:
                removeElement(oldSvgElement.getUniqueId());
                break;
            case 1:
                addElement(oldSvgElement.cloneElement());
                break;
            case 2:
                addElement(oldSvgElement.cloneElement());
                break;
            case 3:
                hideElement(oldSvgElement.getUniqueId(), false);
                break;
            case 4:
                hideElement(oldSvgElement.getUniqueId(), true);
                break;
        }
    }

    /**
     * List entries are replayed for remove, update, hide and show. Type 0 is logged and ignored.
     */
    @Override
    public void addElements(int actionType, List<SvgElement> oldSvgElementList) {
        switch (actionType) {
            case 0:
                Log.w("SvgLayer", "Can't support list operation for ADD");
                break;
            case 1:
            // For 2, each clone matches a model element and takes the update branch; for 1, the
            // elements are absent and are created again.
            case 2:
                for (SvgElement e : oldSvgElementList) {
                    addElement(e.cloneElement());
                }
                break;
            case 3:
                hideElementList(oldSvgElementList, false);
                break;
            case 4:
                hideElementList(oldSvgElementList, true);
                break;
        }
    }

    /**
     * Applies the new side of an action: 0 creates a clone again, 1 removes, 2 updates with a
     * clone, 3 hides and 4 shows.
     */
    @Override
    public void removeElement(int actionType, SvgElement newSvgElement) {
        switch (actionType) {
            case 0:
                addElement(newSvgElement.cloneElement());
                break;
            case 1:
                removeElement(newSvgElement.getUniqueId());
                break;
            case 2:
                addElement(newSvgElement.cloneElement());
                break;
            case 3:
                hideElement(newSvgElement.getUniqueId(), true);
                break;
            case 4:
                hideElement(newSvgElement.getUniqueId(), false);
                break;
        }
    }

    /**
     * List form of the same replay. Type 0 is only logged; types 3 and 4 set the flag on the
     * listed objects directly.
     */
    @Override
    public void removeElements(int actionType, List<SvgElement> newSvgElementList) {
        switch (actionType) {
            case 0:
                Log.w("SvgLayer", "Can't support list operation for ADD");
                break;
            case 1:
                for (SvgElement e : newSvgElementList) {
                    removeElement(e.getUniqueId());
                }
                break;
            case 2:
                for (SvgElement e : newSvgElementList) {
                    addElement(e.cloneElement());
                }
                break;
            case 3:
                hideElementList(newSvgElementList, true);
                break;
            case 4:
                hideElementList(newSvgElementList, false);
                break;
        }
    }

    /**
     * The player is stopped and released so no audio keeps playing once the view leaves the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public float getScale() {
        return scale;
    }

    /**
     * The loop has no break, so the last element with the id wins. When none matches, nothing is
     * loaded and the callback is not called. On success the local path is returned only for
     * SvgImage and null otherwise, after a redraw.
     */
    public void fetchElementData(String uniqueId, final Callback<String> callback) {
        SvgElement element = null;
        for (SvgElement svgElement : model.getElements()) {
            if (uniqueId.equals(svgElement.getUniqueId())) {
                element = svgElement;
            }
        }

        if (element != null) {
            final SvgElement finalElement = element;
            finalElement.setModelCallback(modelCallback);
            finalElement.loadChildren(new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    invalidate();
                    if (callback != null) {
                        if (finalElement instanceof SvgImage) {
                            callback.onCompleted(((SvgImage) finalElement).getLocalPath());
                        } else {
                            callback.onCompleted(null);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e("SvgLayer", "onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Only in sign stages 1, 2 and 4 is the editable state taken from selectCallback.canEdit().
     * pageControl and selectCallback must be set before any remote call completes.
     */
    private void updateToolbar() {
        if (AnnotationSettings.getInstance().getSignStage() == 1 ||
                AnnotationSettings.getInstance().getSignStage() == 2 ||
                AnnotationSettings.getInstance().getSignStage() == 4) {
            pageControl.setEditable(selectCallback.canEdit());
        }
    }
}
