/*
 * Holds a text box annotation (position, size, font settings and contents) and turns it into SVG
 * markup, a rectangular path and wrapped text on a Canvas. preparePaint turns the font fields into
 * the shared TextPaint; draw and measureHeight call it before laying the text out with a
 * StaticLayout. move and scale rebuild the rectangle path and copy the new geometry into effect,
 * the placeholder element that reset creates. toTagData and fromTagData convert the style to and
 * from a TextTagData.
 */
package com.syvilor.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.TextTagData;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class TextElement extends SvgElement {
	String fontName = null;
	String align = null;
	String fontWeight = null;
	String fontStyle = null;
	float fontSize;
	String contents = null;
	float x;
	float y;
	float width;
	float height;

	private boolean hasStroke;
	/**
	 * Layout alignment that setAlign derives from align; draw and measureHeight pass it to
	 * StaticLayout.
	 */
	private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
	private boolean verticalCenter = false;

	/**
	 * Paint used to draw the text.
	 */
	protected TextPaint textPaint;
	protected Paint backgroundPaint;

	/**
	 * Corner radius of the highlight that render and drawBackground draw.
	 */
	protected int cornerRadius = 20;

	/**
	 * Auto width flag
	 */
	protected boolean autoWidth = false;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public void copyFrom(SvgElement another) {
		super.copyFrom(another);
		// The cast throws ClassCastException unless another is a TextElement. hasStroke,
		// autoWidth, cornerRadius and effect are not copied.
		TextElement tmp = (TextElement) another;
		this.x = tmp.x;
		this.y = tmp.y;
		this.width = tmp.width;
		this.height = tmp.height;
		this.fontName = tmp.fontName;
		this.align = tmp.align;
		this.alignment = tmp.alignment;
		this.fontWeight = tmp.fontWeight;
		this.fontStyle = tmp.fontStyle;
		this.fontSize = tmp.fontSize;
		this.contents = tmp.contents;
		this.verticalCenter = tmp.verticalCenter;
	}

	@Override
	public ElementType getType() {
		return ElementType.svgText;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getAlign() {
		return align;
	}

	/**
	 * A null value is stored as "start". Only "start", "center" and "right" in exact case, and
	 * "end" in any case, change alignment. Any other value is kept in align while the previous
	 * alignment stays.
	 */
	public void setAlign(String text_align) {
		align = text_align;

		if (align == null)
			align = "start";

		if (align == null)
			alignment = Layout.Alignment.ALIGN_NORMAL;
		else if (align.equals("start"))
			alignment = Layout.Alignment.ALIGN_NORMAL;
		else if (align.equals("center"))
			alignment = Layout.Alignment.ALIGN_CENTER;
		else if (align.equals("right"))
			alignment = Layout.Alignment.ALIGN_OPPOSITE;
		else if (align.equalsIgnoreCase("end"))
			alignment = Layout.Alignment.ALIGN_OPPOSITE;

	}

	public void setFontStyle(String text_style) {
		fontStyle = text_style;
	}

	public String getFontStyle() {
		return fontStyle;
	}

	public void setFontWeight(String weight) {
		fontWeight = weight;
	}

	public String getFontWeight() {
		return fontWeight;
	}

	public float getFontSize() {
		// An unset or non-positive size reads as 13, while the setter stores 20 for the same
		// input. A field still at 0, even after scale, therefore renders at 13.
		return (fontSize <= 0) ? 13 : fontSize;
	}

	/**
	 * Non-positive sizes are stored as 20.
	 */
	public void setFontSize(float size) {
		this.fontSize = size;

		if (this.fontSize <= 0) {
			this.fontSize = 20;
		}
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String s) {
		contents = s;
	}

	@Override
	public String getStyleAttribute() {
		StringBuffer buffer = new StringBuffer();
		String stroke = "none";
		// An outline is written only when the width is positive and the stroke color is set and
		// not Integer.MIN_VALUE, the same marker fromTagData treats as no outline. font-size is
		// truncated, so 13.7 writes 13. Null font fields become empty strings.
		if (getStrokeWidth() > 0 && getStrokeColor() != null && getStrokeColor().intValue() != Integer.MIN_VALUE) {
			stroke = SvgElement.Style.toRgbString(getStrokeColor());
		}
		buffer.append(String
				.format(Locale.US,
						"style=\"fill:%s;stroke:%s;stroke-width:%s;stroke-opacity:%f;font-family:%s;font-weight:%s;font-style:%s;font-size:%d;text-align:%s\"",
						SvgElement.Style.toRgbString(getFillColor()), stroke, getStrokeWidth() + "px", (float) getOpacity() / 255.0f,
						nullToEmpty(getFontName()), nullToEmpty(getFontWeight()), nullToEmpty(getFontStyle()),
						(int) getFontSize(), nullToEmpty(getAlign())));
		return buffer.toString();
	}

	private String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	@Override
	public String getExtraAttributes() {
		// Removes x, y, width and height from the element's own attributes map, so later calls no
		// longer see them; toSvg writes those values from the fields instead. Each remaining pair
		// is written as key="value", with the value XML-escaped and the key as is. The first pair
		// gets a leading space and every pair a trailing one.
		String s = "";
		if (attributes != null && !(attributes.size() == 0)) {
			attributes.remove("x");
			attributes.remove("y");
			attributes.remove("width");
			attributes.remove("height");
			if (attributes.size() == 0) {
				return "";
			}
			Boolean bFirstOne = true;
			StringBuffer buffer = new StringBuffer();
			Iterator<?> iter = attributes.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				String value = StringEscapeUtils.escapeXml10((String) val);
				if (bFirstOne) {
					bFirstOne = false;
					buffer.append(String.format(Locale.US, " %s=\"%s\" ", key, value));
				} else {
					buffer.append(String.format(Locale.US, "%s=\"%s\" ", key, value));
				}
			}
			s = buffer.toString();
		}
		return s;
	}

	@Override
	public String toSvg() {
		// Geometry is truncated to whole numbers. Contents are XML-escaped and left out when
		// empty, which leaves an empty textArea.
		StringBuffer buffer = new StringBuffer();
		buffer.append(String.format(Locale.US, "<textArea x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" ", (int) x,
				(int) y, (int) width, (int) height));
		buffer.append(getStyleAttribute());
		String otherAttirbutes = getExtraAttributes();
		if (otherAttirbutes.length() > 0) {
			buffer.append(" ");
			buffer.append(otherAttirbutes);
		}
		buffer.append(">");
		String contents = this.getContents();
		if (!TextUtils.isEmpty(contents)) {
			buffer.append(StringEscapeUtils.escapeXml10(contents));
		}
		buffer.append("</textArea>");
		return buffer.toString();
	}

	@Override
	public void updatePath() {
		// Reuses the existing Path after rewind instead of allocating a new one on each update.
		if (path == null) {
			path = new Path();
		} else {
			path.rewind();
		}
		path.addRect(x, y, x + width, y + height, Path.Direction.CCW);

		setPath(this.path);
	}

	public boolean isBold() {
		return "Bold".equalsIgnoreCase(this.fontWeight);
	}

	public boolean isItalic() {
		return "italic".equalsIgnoreCase(this.fontStyle);
	}

	@Override
	public void draw(Canvas canvas) {
		preparePaint();
		// The paint is prepared before the early exit, so the typeface, size and color are set
		// even when nothing is drawn. Nothing is drawn when the element is not drawable, has no
		// positive width or has empty contents.
		if (!isDrawable() || width <= 0 || TextUtils.isEmpty(this.contents)) {
			return;
		}
		if (path == null) {
			updatePath();
		}
		if (!path.isEmpty()) {
			Rect boundRect = new Rect();
			textPaint.getTextBounds(this.contents, 0, this.contents.length(), boundRect);

			float measuredWidth = textPaint.measureText(this.contents);
			// verticalCenter centers the tight glyph bounds of the whole string in the box: height
			// 40 and a bounds height of 16 give y + 12.
			float yTranslate = y;
			if (verticalCenter) {
				yTranslate = y + (height - boundRect.height()) / 2;
			}

			float textWidth = width;
			// autoWidth lays the text out at the measured single-line width plus 5 instead of at
			// the box width.
			if (autoWidth) {
				textWidth = measuredWidth + 5;
			}

			StaticLayout layout = null;
			// The outline pass draws first with a STROKE paint, so the fill pass drawn afterwards
			// sits on top of it. Each pass builds a new layout because the paint changed.
			if (hasStroke) {
				textPaint.setStyle(Paint.Style.STROKE);
				textPaint.setStrokeWidth(getStrokeWidth());
				// getStrokeColor is unboxed here; hasStroke is true only when that color is
				// non-null.
				textPaint.setColor(getStrokeColor());

				layout = new StaticLayout(this.contents, textPaint, (int) textWidth, alignment, 1.0f, 0.0f, true);
				canvas.save();
				canvas.translate(x, yTranslate);
				layout.draw(canvas);
				canvas.restore();
			}

			canvas.save();
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setColor(getFillColor());
			layout = new StaticLayout(this.contents, textPaint, (int) textWidth, alignment, 1.0f, 0.0f, true);
			canvas.translate(x, yTranslate);
			layout.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Maps bold and italic to a Typeface style and sets the color from the fill, falling back to
	 * the stroke. It recomputes hasStroke from a set stroke color and a positive width, and takes
	 * the size from getFontSize. A named font also gets fake bold and a -0.25 skew for italic;
	 * without a name, the default typeface is created in the chosen style.
	 */
	protected void preparePaint() {
		if (textPaint == null) {
			textPaint = new TextPaint();
		}
		int type = 0;
		if (this.isBold() && this.isItalic()) {
			type = Typeface.BOLD_ITALIC;
		} else if (this.isBold()) {
			type = Typeface.BOLD;
		} else if (this.isItalic()) {
			type = Typeface.ITALIC;
		}

		hasStroke = false;
		Integer color = getFillColor();
		if (color == null) {
			color = getStrokeColor();
		}
		if (null != color) {
			textPaint.setColor(color);
		}

		if (getStrokeColor() != null && getStrokeWidth() > 0) {
			hasStroke = true;
		}
		if (fontName != null && !fontName.equals("")) {
			Typeface face = Typeface.create(fontName, type);
			textPaint.setTypeface(face);
			textPaint.setFakeBoldText(isBold());
			textPaint.setTextSkewX(isItalic() ? -0.25f : 0);
		} else {
			textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, type));
		}

		textPaint.setTextSize(getFontSize());
		textPaint.setAntiAlias(true);
	}

	/**
	 * Height of the contents wrapped at the truncated box width, or 0 when the contents are empty.
	 * It prepares the paint the same way draw does.
	 */
	public int measureHeight() {
		int height = 0;
		if (!TextUtils.isEmpty(this.contents)) {
			preparePaint();
			StaticLayout layout = new StaticLayout(this.contents, textPaint, (int) width, alignment, 1.0f, 0.0f, true);
			height = layout.getHeight();
		}
		return height;
	}

	@Override
	public void move(float dx, float dy) {
		this.x += dx;
		this.y += dy;
		this.updatePath();
		syncSignElement();
	}

	@Override
	public void scale(float s) {
		super.scale(s);

		this.x *= s;
		this.y *= s;
		this.width *= s;
		this.height *= s;
		this.fontSize *= s;
		this.updatePath();
		syncSignElement();
	}

	protected Paint textHighlightPaint;

	/**
	 * Created once, so the stroke width is read only at that moment and later setStrokeWidth calls
	 * do not reach it. The color is gray at alpha 64 of 255.
	 */
	protected Paint getTextHighlightPaint() {
		if (textHighlightPaint == null) {
			textHighlightPaint = new Paint();
			textHighlightPaint.setAntiAlias(true);
			textHighlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textHighlightPaint.setStrokeWidth(getStrokeWidth());
			textHighlightPaint.setColor(Color.GRAY);
			textHighlightPaint.setAlpha(64);
		}
		return textHighlightPaint;
	}

	@Override
	protected Paint createStrokePaint() {
		return this.backgroundPaint;
	}

	@Override
	public void render(Canvas canvas) {
		// Draws the translucent rounded highlight first so the text lands on top of it.
		canvas.drawRoundRect(getBounds(), cornerRadius, cornerRadius, getTextHighlightPaint());
		draw(canvas);
	}

	public void drawBackground(Canvas canvas) {
		// Rebuilds the path before drawing, which render does not do.
		updatePath();
		canvas.drawRoundRect(getBounds(), cornerRadius, cornerRadius, getTextHighlightPaint());
	}

	@Override
	public boolean isVisible() {
		// Visibility depends only on the contents, not on the size or colors.
		return !TextUtils.isEmpty(this.contents);
	}

	@Override
	public AnnotationTool getShapeType() {
		return AnnotationTool.Text;
	}

	public Typeface getTypeface() {
		// Builds the typeface from a TextTagData snapshot rather than from textPaint.
		return toTagData().createTypeface();
	}

	public void setVerticalCenter(boolean verticalCenter) {
		this.verticalCenter = verticalCenter;
	}

	public TextTagData toTagData() {
		TextTagData textTagData = new TextTagData();
		textTagData.fontColor = this.getFillColor();
		textTagData.outlineColor = this.getStrokeColor();
		textTagData.isFontBold = this.isBold();
		textTagData.isFontItalic = this.isItalic();
		textTagData.fontName = this.fontName;
		textTagData.fontSize = this.getFontSize();
		// An unset align exports as "center", while setAlign reads null as "start". The size goes
		// through getFontSize, so an unset size exports as 13.
		textTagData.textAlign = this.align == null ? "center" : this.align;
		textTagData.outlineWidth = this.getStrokeWidth();
		return textTagData;
	}

	public void fromTagData(TextTagData textTagData) {
		this.setFillColor(textTagData.fontColor);
		// Integer.MIN_VALUE, like null, clears the stroke color. Weight and style are written as
		// "bold" or "italic", or as "normal", and isBold and isItalic read them back
		// case-insensitively.
		if (null != textTagData.outlineColor && textTagData.outlineColor.intValue() != Integer.MIN_VALUE) {
			this.setStrokeColor(textTagData.outlineColor);
		} else {
			this.setStrokeColor(null);
		}
		this.setFontWeight(textTagData.isFontBold ? "bold" : "normal");
		this.setFontStyle(textTagData.isFontItalic ? "italic" : "normal");
		this.setFontSize(textTagData.fontSize);
		this.setFontName(textTagData.fontName);
		this.setAlign(textTagData.textAlign);
		this.setStrokeWidth(textTagData.outlineWidth);
	}

	/**
	 * Fill color of the text, black when none is set.
	 */
	@Override
	public Integer getFillColor() {
		return super.getFillColor() == null ? Color.BLACK : super.getFillColor();
	}

	public SignDateElement toSignDateElement() {
		// Each conversion builds a new element and copies this element's fields into it through
		// the target's copyFrom.
		SignDateElement e = new SignDateElement();
		e.copyFrom(this);
		return e;
	}

	public TextBox toSignTextElement() {
		TextBox e = new TextBox();
		e.copyFrom(this);
		return e;
	}

	@Override
	public void reset() {
		// Creates a placeholder that cannot be resized and that mirrors this element's box and
		// font size, with start alignment, a fixed fill color and no outline. It is stored in
		// effect, which move and scale keep aligned through syncSignElement.
		ResizeHandle svgSignElement = new ResizeHandle(this);
		svgSignElement.setResizable(false);
		svgSignElement.setVerticalCenter(false);
		svgSignElement.setFontSize(fontSize);
		svgSignElement.setX(x);
		svgSignElement.setY(y);
		svgSignElement.setWidth(width);
		svgSignElement.setHeight(height);
		svgSignElement.setAlign("start");
		svgSignElement.updatePath();
		svgSignElement.setFillColor(Color.parseColor("#646466"));
		svgSignElement.setStrokeWidth(0);
		// The placeholder text depends on the sign field type; any other type leaves its contents
		// unset.
		switch (getSignFieldType()) {
		case 90:
			svgSignElement.setContents(AnnotationSettings.getInstance().getLabelText());
			break;
		case 80:
			svgSignElement.setContents(AnnotationSettings.getInstance().getLabelDate());
			break;
		default:
			break;
		}

		effect = svgSignElement;
	}

	private void syncSignElement() {
		// Does nothing while effect is null; otherwise copies the box and font size into it.
		if (effect != null) {
			effect.setX(x);
			effect.setY(y);
			effect.setWidth(width);
			effect.setHeight(height);
			effect.setFontSize(fontSize);
		}
	}

	/**
	 * Moves the box inside the drawable rect. Left and top are applied first, then right and
	 * bottom, so with a scope of 0 to 100, x of -5 and width 120, x becomes 0 and then -20. Only x
	 * and y change; the path is not rebuilt here.
	 */
	public void clampToScope() {
		RectF scope = AnnotationSettings.getInstance().getDrawableRect();
		if (scope.left > this.x) {
			this.x = scope.left;
		}
		if (scope.top > this.y) {
			this.y = scope.top;
		}
		if (this.x + this.width > scope.right) {
			this.x = scope.right - this.width;
		}
		if (this.y + this.height > scope.bottom) {
			this.y = scope.bottom - this.height;
		}
	}
}
