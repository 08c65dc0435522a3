package com.belrazo.binder.ui.annotation.model;

/**
 * The tools an annotation page draws with, and the kind of shape each SVG element is.
 */
public
enum AnnotationTool {
    None,
    Select,
    Line,
    ArrowLine,
    Rect,
    FilledRect,
    Ellipse,
    FilledEllipse,
    FilledRoundRect,
    Points,
    Highlight,
    Eraser,
    LaserPointer,
    Text,
    Image,
    Signature,
    Sign,
    AudioBubble,
    VoiceTag
}
