package com.belrazo.meetsdk.filepresenting;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.meetsdk.AnnotationController;

/**
 * Annotation Tool for user to select type of annotation, or select a existing annotation.
 */
public interface AnnotationTool extends AnnotationController {
    /**
     * The Annotation Type
     */
    enum ToolType {
        /**
         * Doesn't perform any action.
         */
        None,
        /**
         * User could write/erase on the page content to custom things.
         */
        Handwriting,

        /**
         *  User could highlight something on the page content.
         */
        Highlight,

        /**
         *  User could draw an arrow on the page content.
         */
        Arrow,

        /**
         *  User could draw a line on the page content.
         */
        Line,

        /**
         *  User could draw a rectangle on the page content.
         */
        RoundRect,

        /**
         * User could draw an ellipse with the rectangle area on the page content.
         */
        Ellipse,

        /**
         * User could erase the page content drawing (includes the annotations).
         */
        Eraser,

        /**
         * User could point at something on the page content with a laser dot.
         */
        LaserPointer,

        /**
         * User could manipulate existing annotations.
         */
        Select,

        /**
         * User could write text notes on the page content.
         */
        Write,

        /**
         * User could draw a rectangle with the rectangle area on the page content.
         */
        FilledRect,

        /**
         * User could draw an ellipse with the rectangle area on the page content.
         */
        FilledEllipse,

        /**
         * User could input a text on the view.
         */
        Text,

        /**
         * User could select an image to display on the view.
         */
        Image,

        /**
         * User could draw a signature.
         */
        Signature,

        /**
         * User could record a voice tag and play it on the view.
         */
        VoiceTag,

        /**
         * User could edit a text tag on the view.
         */
        TextTag,

        /**
         * User could edit a bubble on the view.
         */
        AudioBubble,

        /**
         * User could cut the image from the picture.
         */
        Cut,

        /**
         * User could display the pointer of other user.
         */
        UserPointer;

        /**
         * Only the nine listed AnnotationController.AnnotationTool values map to a matching type; any other becomes None.
         * A null argument throws NullPointerException in the switch.
         */
        static ToolType fromMeetType(AnnotationController.AnnotationTool type) {
            ToolType toolType = None;
            switch (type) {
                case None:
                    toolType = None;
                    break;
                case Handwriting:
                    toolType = Handwriting;
                    break;
                case Highlight:
                    toolType = Highlight;
                    break;
                case Arrow:
                    toolType = Arrow;
                    break;
                case Line:
                    toolType = Line;
                    break;
                case RoundRect:
                    toolType = RoundRect;
                    break;
                case Eraser:
                    toolType = Eraser;
                    break;
                case LaserPointer:
                    toolType = LaserPointer;
                    break;
                case Ellipse:
                    toolType = Ellipse;
                    break;
            }

            return toolType;
        }
    }

    /**
     * Listeners are notified with the new type; see AnnotationToolImpl.
     */
    void setToolType(ToolType type);

    void setToolListener(AnnotationToolListener listener);

    /**
     * Receives the tool's state changes and the user interaction events that the tool forwards.
     */
    interface AnnotationToolListener {
        void onFileSelected(String path);

        void onBubbleTagged(BubbleTagData data);
        void onLocation(int[] location);

        void onDeleteSelected();
        void onConfirmSelected();
        void onBringSelectedToFront();
        void onEditSelected();

        /**
         * Sent when the tool is dismissed.
         */
        void onCleared();

        /**
         * Sent on type, stroke and color changes, always with the current type.
         */
        void onTypeChanged(com.belrazo.meetsdk.filepresenting.AnnotationTool tool, ToolType type);

        /**
         * Sent when undo or redo availability changes.
         */
        void onToolChanged(com.belrazo.meetsdk.filepresenting.AnnotationTool tool);
    }

    void onFileSelected(String path);
    /**
     * Undo availability is what isUndoEnabled reports.
     */
    void setUndoEnabled(boolean enabled);

    void onLocation(int[] location);
    void setRedoEnabled(boolean enabled);

    ToolType getType();
    int getStrokeSize();
    int getColor();

    void onDismiss();
    void onBubbleTagged(BubbleTagData data);

    void deleteSelected();
    void confirmSelected();
    void bringSelectedToFront();
    void editSelected();

    /**
     * Drops the listeners. Events after this are not delivered.
     */
    void release();
}
