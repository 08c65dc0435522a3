package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a message written in BBCode as a column of views: runs of text (bold, italic, underline,
 * strike, colour, links, lists, quotes, code) in {@link FormulaTextView}s, each [img] in a
 * {@link BbCodeImageView}, each [youtube] in a {@link YoutubeVideoView} and each [mxButton] in a
 * {@link BbCodeStateButton}. Tags it does not know are dropped and their content kept.
 */
public class FlexibleRichTextView extends LinearLayout {
    public static final int BUTTON_STYLE_FROM = 0;
    public static final int BUTTON_STYLE_TO = 1;

    public interface RichTextListener {
        void onImageClick(ImageView imageView);

        void onAttachmentClick(Attachment attachment);

        void onContentClick(View view);
    }

    private static final Pattern BLOCK_PATTERN = Pattern.compile(
            "\\[img([^\\]]*)\\]([\\S\\s]+?)\\[/img\\]"
                    + "|\\[youtube\\]([\\S\\s]+?)\\[/youtube\\]"
                    + "|\\[mxButton=(.+?)\\]([\\S\\s]+?)\\[/mxButton\\]",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG_ATTR_PATTERN = Pattern.compile("(width|height|link)=(\\S+)", Pattern.CASE_INSENSITIVE);

    private CharSequence text = "";
    private int textColor = 0xFF000000;
    private int linkTextColor = 0xFF0000EE;
    private int maxWidth;
    private int buttonStyle = BUTTON_STYLE_FROM;
    private RichTextListener richTextListener;

    public FlexibleRichTextView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnClickListener(RichTextListener listener) {
        this.richTextListener = listener;
    }

    public void setTextColor(int color) {
        textColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof FormulaTextView) {
                ((FormulaTextView) getChildAt(i)).setTextColor(color);
            }
        }
    }

    public void setLinkTextColor(int color) {
        linkTextColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof FormulaTextView) {
                ((FormulaTextView) getChildAt(i)).setLinkTextColor(color);
            }
        }
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    public void setButtonStyle(int style) {
        buttonStyle = style;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BbCodeStateButton) {
                applyButtonStyle((BbCodeStateButton) getChildAt(i));
            }
        }
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
        removeAllViews();
        String source = this.text.toString();
        for (Map.Entry<String, String> entry : BbCodeUtils.getUrlPatterns().entrySet()) {
            source = source.replaceAll(entry.getKey(), entry.getValue());
        }
        source = BbCodeUtils.convertListItems(source);

        Matcher matcher = BLOCK_PATTERN.matcher(source);
        int last = 0;
        while (matcher.find()) {
            addTextBlock(source.substring(last, matcher.start()));
            if (matcher.group(2) != null) {
                addImage(matcher.group(1), matcher.group(2).trim());
            } else if (matcher.group(3) != null) {
                addView(new YoutubeVideoView(getContext(), getYoutubeId(matcher.group(3).trim())));
            } else {
                addButton(matcher.group(4), matcher.group(5));
            }
            last = matcher.end();
        }
        addTextBlock(source.substring(last));
        if (getChildCount() == 0) {
            addTextBlock(" ");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (maxWidth > 0 && (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxWidth)) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void addTextBlock(String bbcode) {
        if (bbcode.trim().isEmpty() && (getChildCount() > 0 || bbcode.isEmpty())) {
            return;
        }
        FormulaTextView textView = new FormulaTextView(getContext());
        textView.setTextColor(textColor);
        textView.setLinkTextColor(linkTextColor);
        textView.setTextWithFormula(new TaggedTextBuilder(trimTrailing(Html.fromHtml(toHtml(bbcode)))));
        textView.setMovementMethod(MeetLinkMovementMethod.getInstance());
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private static CharSequence trimTrailing(CharSequence text) {
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end);
    }

    /**
     * Turns the text tags into the HTML that Html.fromHtml understands, after escaping the text
     * itself, then drops every tag left over.
     */
    static String toHtml(String bbcode) {
        String html = TextUtils.htmlEncode(bbcode).replace("\n", "<br>");
        html = html.replaceAll("(?i)\\[(/?)(b|i|u)\\]", "<$1$2>");
        html = html.replaceAll("(?i)\\[(/?)s\\]", "<$1strike>");
        html = html.replaceAll("(?i)\\[color=(.+?)\\]", "<font color=\"$1\">").replaceAll("(?i)\\[/color\\]", "</font>");
        html = html.replaceAll("(?i)\\[url=(.+?)\\]", "<a href=\"$1\">").replaceAll("(?i)\\[/url\\]", "</a>");
        html = html.replaceAll("(?i)\\[li\\]", "&#8226; ").replaceAll("(?i)\\[/li\\]", "<br>");
        html = html.replaceAll("(?i)\\[(/?)quote(=[^\\]]*)?\\]", "<$1blockquote>");
        html = html.replaceAll("(?i)\\[(/?)code\\]", "<$1tt>");
        html = html.replaceAll("(?i)\\[(/?)(tr|li|list|ul|ol)\\]", "<br>");
        String previous;
        do {
            previous = html;
            for (Map.Entry<String, String> entry : BbCodeUtils.getTagPatterns().entrySet()) {
                html = html.replaceAll(entry.getKey(), entry.getValue());
            }
        } while (!previous.equals(html));
        return html;
    }

    private void addImage(String attributes, String src) {
        final BbCodeImageView imageView = new BbCodeImageView(getContext());
        imageView.setAdjustViewBounds(true);
        int width = LayoutParams.WRAP_CONTENT;
        int height = LayoutParams.WRAP_CONTENT;
        Matcher matcher = IMG_ATTR_PATTERN.matcher(attributes);
        while (matcher.find()) {
            String name = matcher.group(1).toLowerCase();
            String value = matcher.group(2);
            if ("link".equals(name)) {
                // The click listener reads the link from the tag.
                imageView.setTag(value);
            } else {
                int px = toPx(value);
                if (px > 0) {
                    if ("width".equals(name)) {
                        width = px;
                    } else {
                        height = px;
                    }
                }
            }
        }
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (richTextListener != null) {
                    richTextListener.onImageClick(imageView);
                }
            }
        });
        addView(imageView, new LayoutParams(width, height));
        Glide.with(getContext()).load(src).into(imageView);
    }

    private int toPx(String value) {
        try {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    Float.parseFloat(value.replaceAll("[^0-9.]", "")), getResources().getDisplayMetrics());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void addButton(String action, String title) {
        BbCodeStateButton button = new BbCodeStateButton(getContext());
        button.setText(title);
        button.setTag(action);
        button.value = getChildCount();
        applyButtonStyle(button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (richTextListener != null) {
                    richTextListener.onContentClick(v);
                }
            }
        });
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void applyButtonStyle(BbCodeStateButton button) {
        if (buttonStyle == BUTTON_STYLE_TO) {
            button.applyWhiteBorderStyle();
        } else {
            button.applyPrimaryStyle();
        }
    }

    /**
     * Accepts a bare id or a watch, short or embed address.
     */
    static String getYoutubeId(String value) {
        Uri uri = Uri.parse(value);
        if (uri.getHost() == null) {
            return value;
        }
        String id = uri.getQueryParameter("v");
        return id != null ? id : uri.getLastPathSegment();
    }
}
