/*
 * Maps each annotation tool to a new drawer instance, so every call returns a drawer with fresh
 * state. Highlight uses a freehand drawer, Points a stroke drawer, Select a selection tool and
 * Sign a form field drawer.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.belrazo.binder.ui.annotation.model.AnnotationTool;

public class DrawerFactory {

    public static Drawer createDrawer(AnnotationTool tool) {
        BaseDrawer drawer = null;
        // A null tool throws NullPointerException at this switch.
        switch (tool) {
            case Eraser:
                drawer = new EraserDrawer();
                break;
            case Line:
                drawer = new LineDrawer();
                break;
            case Rect:
                drawer = new RectangleDrawer();
                break;
            case Ellipse:
                drawer = new EllipseDrawer();
                break;
            case Points:
                drawer = new StrokeDrawer();
                break;
            case ArrowLine:
                drawer = new ArrowLineDrawer();
                break;
            case Highlight:
                drawer = new FreehandDrawer();
                break;
            case Text:
                drawer = new TextBoxDrawer();
                break;
            case Image:
                drawer = new ImageDrawer();
                break;
            case Signature:
                drawer = new SignatureDrawer();
                break;
            case AudioBubble:
                drawer = new AudioBubbleDrawer();
                break;
            case Select:
                drawer = new SelectionTool();
                break;
            case Sign:
                drawer = new FormFieldDrawer();
                break;
        }
        // Any tool without a case here comes back as null.
        return drawer;
    }

}
