/*
 * Custom title bar that inflates its own layout and exposes setters for a title or logo, left and
 * right buttons, and a sign title strip. Each side is a ViewSwitcher whose child 0 holds the text
 * button; on the right, child 1 holds the image button. The setters pick the child and make the
 * side visible, while the hide methods make it invisible. Colors come from BrandingManager at
 * construction: the navbar foreground color when the navbar is customized, and the brand color
 * otherwise. One click listener is shared by the bar and its buttons, so callers tell clicks apart
 * by view or tag.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.branding.BrandingManager;

public class ActionBarView extends LinearLayout {

    private Button leftTextButton;
    private ImageButton leftImageButton;
    private Button rightTextButton;
    private ImageButton rightImageButton;
    private TextView titleView;
    private ViewSwitcher leftSwitcher;
    private ViewSwitcher rightSwitcher;
    private ImageView logoView;
    private boolean hasBackIcon;
    private View headerBar;
    private TextView signTitleView;
    private View signTitleContainer;
    private View rootView;

    public ActionBarView(Context context) {
        super(context);
        initView(context);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    /**
     * Inflates into this view itself, then looks up the children that every other method uses, so
     * it must run in each constructor before any setter.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.action_bar_default_v2, this);
        this.leftTextButton = (Button) rootView.findViewById(R.id.btn_left_text);
        leftImageButton = (ImageButton) rootView.findViewById(R.id.btn_left_image);
        rightTextButton = (Button) rootView.findViewById(R.id.btn_right_text);
        rightImageButton = (ImageButton) rootView.findViewById(R.id.btn_right_image);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        // The title is kept to one line and cut with an ellipsis at the end when it is too long.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        uk.co.chrisjenx.calligraphy.CalligraphyUtils.applyFontToTextView(context, titleView, "fonts/ProximaNova-Bold.otf");
        titleView.setHorizontallyScrolling(true);
        titleView.setLines(1);

        leftSwitcher = (ViewSwitcher) rootView.findViewById(R.id.vs_left);
        rightSwitcher = (ViewSwitcher) rootView.findViewById(R.id.vs_right);
        logoView = (ImageView) rootView.findViewById(R.id.iv_logo);
        headerBar = rootView.findViewById(R.id.action_bar_header);
        signTitleView = (TextView) rootView.findViewById(R.id.tv_sign_title);
        signTitleContainer = rootView.findViewById(R.id.sign_title_container);

        // The background takes the nav background color in both cases. The branches below differ
        // only in foreground colors, and initView colors the title only when the navbar is
        // customized.
        headerBar.setBackgroundColor(BrandingManager.getInstance().getNavBgColor());
        //check whether the actionbar color has been customized
        if (BrandingManager.getInstance().isNavbarCustomized()) {
            //left text
            this.leftTextButton.setTextColor(BrandingManager.getInstance().getNavFgColor());

            //left image
            leftImageButton.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());

            //right text
            rightTextButton.setTextColor(BrandingManager.getInstance().getNavFgColor());
            //right image
            rightImageButton.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());


            //titleView
            titleView.setTextColor(BrandingManager.getInstance().getNavFgColor());
        } else {

            // Without customization the buttons use the brand color, and the title keeps the color
            // from the layout.
            this.leftTextButton.setTextColor(BrandingManager.getInstance().getBrandingColor());
            leftImageButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
            rightTextButton.setTextColor(BrandingManager.getInstance().getBrandingColor());
            rightImageButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());

        }

    }

    public void setHeaderbarBackgroundColor(int color) {
        this.headerBar.setBackgroundColor(color);
    }

    public void setLeftButtonTextColor(int color) {
        if (leftTextButton != null) {
            leftTextButton.setTextColor(color);
        }
    }

    public void setRightButtonTextColor(int color) {
        if (rightTextButton != null) {
            rightTextButton.setTextColor(color);
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // delegate click listener to inner button
        super.setOnClickListener(l);
        // The same listener goes to the bar and to all five children, so a handler should check
        // the clicked view's id or the tag set by the tag-taking setters.
        leftTextButton.setOnClickListener(l);
        leftImageButton.setOnClickListener(l);
        rightTextButton.setOnClickListener(l);
        rightImageButton.setOnClickListener(l);
        titleView.setOnClickListener(l);
    }

    public void setTitle(CharSequence title) {
        // Sides hidden with hideLeft and hideRight are INVISIBLE and keep their space. When both
        // are hidden, setting a text title turns them GONE so the space is freed; the resource-id
        // overload does not do this.
        if (leftSwitcher.getVisibility() == View.INVISIBLE && rightSwitcher.getVisibility() ==
                View.INVISIBLE) {
            leftSwitcher.setVisibility(View.GONE);
            rightSwitcher.setVisibility(View.GONE);
        }
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        // A title and the logo are exclusive: showing one hides the other.
        logoView.setVisibility(View.GONE);
    }

    public void setTitle(final int resId) {
        titleView.setText(resId);
        titleView.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.GONE);
    }


    public void setTitleTextColor(final int color) {
        titleView.setTextColor(color);
    }

    public void setTitleImage(final int resId) {
        logoView.setImageResource(resId);
        logoView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
    }

    public void setLeftText(final int resId) {
        setLeftTextWithTag(resId, null);
    }

    public void setLeftTextWithTag(final int resId, final Object tag) {
        Typeface proximaNovaRegular = uk.co.chrisjenx.calligraphy.TypefaceUtils.load(getContext().getAssets(),
                "fonts/ProximaNova-Reg.otf");
        this.leftTextButton.setTypeface(proximaNovaRegular, Typeface.NORMAL);
        // Plain text replaces the back button look: the flag is reset and the compound drawables
        // are removed.
        this.hasBackIcon = false;
        this.leftTextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftTextButton.setText(resId);
        leftTextButton.setTag(tag);
        leftSwitcher.setVisibility(View.VISIBLE);
        // Child 0 is the text button, so this side shows text rather than an image.
        leftSwitcher.setDisplayedChild(0);
    }

    public void setRightImage(final int resId) {
        rightImageButton.setImageResource(resId);
        rightSwitcher.setVisibility(View.VISIBLE);
        // Child 1 shows the image button instead of the right text.
        rightSwitcher.setDisplayedChild(1);
    }

    public void setRightText(final int resId) {
        setRightTextRegular(resId, null);
    }

    public void setRightTextRegular(final int resId, final Object tag) {
        Typeface proximaNovaRegular = uk.co.chrisjenx.calligraphy.TypefaceUtils.load(getContext().getAssets(),
                "fonts/ProximaNova-Reg.otf");
        this.rightTextButton.setTypeface(proximaNovaRegular, Typeface.NORMAL);
        // The regular and bold variants differ only in typeface; both end in applyRightText.
        applyRightText(resId, tag);
    }

    public void setRightTextBold(int resId) {
        setRightTextBoldWithTag(resId, null);
    }

    public void setRightTextBoldWithTag(int resId, Object tag) {
        Typeface proximaNovaBold = uk.co.chrisjenx.calligraphy.TypefaceUtils.load(getContext().getAssets(),
                "fonts/ProximaNova-Bold.otf");
        this.rightTextButton.setTypeface(proximaNovaBold, Typeface.BOLD);
        applyRightText(resId, tag);
    }

    /**
     * Sets the text and tag, makes the right side visible and switches it to the text button. A
     * null tag clears any earlier tag.
     */
    private void applyRightText(int resId, Object tag) {
        rightTextButton.setText(resId);
        rightTextButton.setTag(tag);
        rightSwitcher.setVisibility(View.VISIBLE);
        rightSwitcher.setDisplayedChild(0);
    }

    /**
     * The text color is set from fixed resources in both states, so it overrides the branding
     * color from initView and any earlier setRightButtonTextColor call.
     */
    public void setRightEnabled(boolean enabled) {
        rightTextButton.setEnabled(enabled);
        if (!enabled) {
            rightTextButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mxCommon5));
        } else {
            rightTextButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mxColorPrimary));
        }
    }

    public void showLeft() {
        leftSwitcher.setVisibility(View.VISIBLE);
    }

    public void hideLeft() {
        hasBackIcon = false;
        // INVISIBLE keeps the side's space; setTitle(CharSequence) later turns it GONE if the
        // right side is hidden too.
        leftSwitcher.setVisibility(View.INVISIBLE);
    }

    public void showRight() {
        rightSwitcher.setVisibility(View.VISIBLE);
    }

    public void hideRight() {
        rightSwitcher.setVisibility(View.INVISIBLE);
    }

    public void setActionBarConfiguration(ActionBarCallback configuration) {
        if (configuration != null) {
            // The callback is given this bar to configure; a null configuration does nothing.
            configuration.attachActionBar(this);
        }
    }

    public void setHeight(int height) {
        // Zero is ignored and the current height is kept. Any other value is written into the
        // existing layout params, which must already exist.
        if (height != 0) {
            this.getLayoutParams().height = height;
        }
    }

    public void setLeftBackText(int textResId) {
        setLeftBackButton(null, textResId);
    }

    /**
     * add the blue back icon to leftTextButton
     *
     * @param textResId resource can be 0 if you want to set it later
     */
    public void setLeftBackButton(Object tag, final int textResId) {
        this.hasBackIcon = true;
        // The arrow is tinted the same way as the buttons in initView: the nav foreground filter
        // when customized, and the brand filter otherwise.
        final Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.blue_navi_back);
        //the tintcolor
        if (BrandingManager.getInstance().isNavbarCustomized()) {
            drawable.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
        } else {
            drawable.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
        }
        this.leftTextButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // A zero id keeps the current text, so the arrow can be added first and the label set
        // later.
        if (textResId > 0) {
            leftTextButton.setText(textResId);
        }
        // A null tag clears any tag set earlier, as with the other setters.
        leftTextButton.setTag(tag);
        leftSwitcher.setVisibility(View.VISIBLE);
        leftSwitcher.setDisplayedChild(0);
    }

    public void setSignTitle(String s) {
        // Setting text also shows the strip; setSignTitleVisible can hide it again with GONE.
        this.signTitleContainer.setVisibility(View.VISIBLE);
        this.signTitleView.setText(s);
    }

    public void setSignTitleOnClickListner(OnClickListener onClickListner) {
        this.signTitleContainer.setOnClickListener(onClickListner);
    }

    public void setSignTitleVisible(boolean show) {
        this.signTitleContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
