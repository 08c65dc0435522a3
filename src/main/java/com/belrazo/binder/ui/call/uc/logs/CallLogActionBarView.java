/*
 * Builds a one-line header bar from the calllog_action_bar layout: a bold, ellipsized title
 * between a left and a right section, each holding a text button and an image button, plus a
 * progress bar. Colors come from BrandingManager once, at construction. Callers then choose which
 * control each side shows through the setters, and hide or show whole sides. They register one
 * click listener that the bar and all four buttons share, so the listener must tell clicks apart
 * by view id.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.BrandingManager;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * To show the action bar of call logs: left/right buttons plus a title text.
 */
public class CallLogActionBarView extends LinearLayout {
    /**
     * Each side holds a text button and an image button; the image setters make the image the
     * visible one and hide the text.
     */
    private Button btnLeftText;
    private Button btnRightText;
    private ImageButton btnLeftImage;
    private ImageButton btnRightImage;
    private TextView titleView;
    private ProgressBar progressBar;
    private View leftView;
    private View rightView;
    private View headerView;
    private View rootView;

    public CallLogActionBarView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * This constructor is used when the bar is inflated from XML. Both constructors end in
     * initView, so every field is set before any setter can run.
     */
    public CallLogActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as root attaches the layout's children directly to this LinearLayout, and
        // the returned view is this bar itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.calllog_action_bar, this);

        btnLeftText = (Button) rootView.findViewById(R.id.btn_left_text);
        btnRightText = (Button) rootView.findViewById(R.id.btn_right_text);
        btnLeftImage = (ImageButton) rootView.findViewById(R.id.btn_left_image);
        btnRightImage = (ImageButton) rootView.findViewById(R.id.btn_right_image);
        progressBar = (ProgressBar) rootView.findViewById(R.id.btn_right_progressbar);
        leftView = rootView.findViewById(R.id.view_left);
        rightView = rootView.findViewById(R.id.view_right);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        CalligraphyUtils.applyFontToTextView(context, titleView, "fonts/ProximaNova-Bold.otf");
        // With horizontal scrolling on and a single line, a long title is not wrapped and is cut
        // with an ellipsis at its end.
        titleView.setHorizontallyScrolling(true);
        titleView.setLines(1);

        headerView = rootView.findViewById(R.id.action_bar_header);
        // The header background always takes the nav color. Only when the navbar is customized
        // does the nav foreground also tint the buttons and the title; otherwise the branding
        // color tints the buttons and the title keeps its layout color.
        headerView.setBackgroundColor(BrandingManager.getInstance().getNavBgColor());
        if (BrandingManager.getInstance().isNavbarCustomized()) {
            btnLeftText.setTextColor(BrandingManager.getInstance().getNavFgColor());
            btnRightText.setTextColor(BrandingManager.getInstance().getNavFgColor());
            btnLeftImage.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
            btnRightImage.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
            titleView.setTextColor(BrandingManager.getInstance().getNavFgColor());
        } else {
            btnLeftText.setTextColor(BrandingManager.getInstance().getBrandingColor());
            btnRightText.setTextColor(BrandingManager.getInstance().getBrandingColor());
            btnRightImage.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
            btnLeftImage.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // The same listener goes to the bar and to all four buttons, so a receiver such as
        // CallLogFragment.onClick must dispatch by view id.
        super.setOnClickListener(onClickListener);
        btnLeftText.setOnClickListener(onClickListener);
        btnLeftImage.setOnClickListener(onClickListener);
        btnRightText.setOnClickListener(onClickListener);
        btnRightImage.setOnClickListener(onClickListener);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Setting a title also makes the title view visible, whatever state the layout left it in.
        titleView.setVisibility(VISIBLE);
    }

    public void setTitle(int res) {
        titleView.setText(res);
        titleView.setVisibility(VISIBLE);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setLeftImage(int res) {
        btnLeftImage.setImageResource(res);
        btnLeftImage.setVisibility(VISIBLE);
        btnLeftText.setVisibility(GONE);
        // The progress bar is hidden here as well as in setRightImage.
        progressBar.setVisibility(GONE);
    }

    public void setRightImage(int res) {
        btnRightImage.setImageResource(res);
        btnRightImage.setVisibility(VISIBLE);
        btnRightText.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        // Unlike setLeftImage, this also shows the right section again, undoing hideRightView; the
        // left section needs showLeftView for that.
        rightView.setVisibility(VISIBLE);
    }

    public void showLeftView() {
        leftView.setVisibility(VISIBLE);
    }

    public void hideLeftView() {
        // INVISIBLE rather than GONE keeps the section's space, so the title does not shift when a
        // side is hidden.
        leftView.setVisibility(INVISIBLE);
    }

    public void hideRightView() {
        rightView.setVisibility(INVISIBLE);
    }
}
