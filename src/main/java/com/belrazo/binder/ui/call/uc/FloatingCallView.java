/*
 * A draggable call bubble shown as a system-alert window over other apps, with the peer name and a
 * mute icon. setVisibility adds the view to or removes it from WindowManager instead of only
 * hiding it. Touches on the mask layer feed handleTouch: down records where the finger sits inside
 * the bubble, move places the window at absolute coordinates, and up snaps it to a screen edge or
 * corner chosen by orientationFor and applied by gravityFor. The chosen anchor lives in the static
 * orientation field, so it is shared by all instances and a new bubble reopens where the last one
 * was dropped.
 */
package com.belrazo.binder.ui.call.uc;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.Range;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.util.Log;

public class FloatingCallView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = FloatingCallView.class.getSimpleName();
    private ImageView audioStateIcon;
    private TextView peerNameView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private WindowManager.LayoutParams maskParams;
    private FrameLayout.LayoutParams contentParams;
    /**
     * True while the view is added to WindowManager; both setVisibility and the attach and detach
     * callbacks update it.
     */
    private boolean attached = false;
    /**
     * Raw screen position of the first ACTION_DOWN of a gesture; 0 means unset, and ACTION_UP
     * resets it to 0.
     */
    private int downRawX = 0;
    private int downRawY = 0;
    /**
     * Distance from the bubble's top-left corner to the finger at ACTION_DOWN, subtracted on every
     * move so the bubble does not jump under the finger.
     */
    int touchOffsetX = 0;
    int touchOffsetY = 0;

    /**
     * Static anchor code from 0 to 7, as mapped in gravityFor; the initial 0 anchors the bubble at
     * the top right.
     */
    private static int orientation = 0;
    private FloatingViewListener listener;

    public interface FloatingViewListener {
        void onAttached();

        void onDetached();

        void onMaskClick();
    }

    public FloatingCallView(Context context) {
        super(context);
        initWindow();
    }

    public void setOnFloatingViewListener(FloatingViewListener l) {
        this.listener = l;
    }

    public int getOrientation() {
        return FloatingCallView.orientation;
    }

    private int calcViewWidth() {
        //calc the view width  base on myview's screensize
        Range screenSizeR = UiUtils2.getScreenSize(this.getContext());
        Log.d(TAG, "calcMyViewWidthByScreenSize screenSize=" + screenSizeR);
        // Both branches below divide the smaller of min and max, so the bubble is a third of the
        // shorter screen side, or a quarter on tablets; for example 1080 by 1920 gives 360, or 270
        // on a tablet.
        int factor = 3;
        if (UiUtils.isTablet(this.getContext())) {
            factor = 4;
        }
        int viewWidth;
        if (screenSizeR.min > screenSizeR.max)// is landscape?
            viewWidth = (int) screenSizeR.max / factor;
        else {
            viewWidth = (int) screenSizeR.min / factor;
        }
        return viewWidth;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initViews() {
        this.peerNameView = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.fl_sip_call_bubble).setOnClickListener(this);
        this.audioStateIcon = (ImageView) findViewById(R.id.iv_audio_state);

        View maskView = findViewById(R.id.layout_mask);
        // handleTouch returns false for ACTION_DOWN and for a tap's ACTION_UP, so those reach the
        // mask's own click handling and fire onClick, while moves and drag ends return true and
        // suppress the click.
        maskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event.getAction(), event.getRawX(), event.getRawY());
            }
        });
        maskView.setOnClickListener(this);
    }

    public void setCallInfo(String peerName, boolean isMuted) {
        if (this.peerNameView != null) {
            // A null or empty name shows the Unknown string.
            if (!TextUtils.isEmpty(peerName)) {
                this.peerNameView.setText(peerName);
            } else {
                this.peerNameView.setText(R.string.Unknown);
            }
        }

        if (this.audioStateIcon != null) {
            this.audioStateIcon.setImageResource(isMuted ? R.drawable.tel_mute : R.drawable.tel_unmute);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // VISIBLE adds the view to WindowManager only once; any other value removes it only if it
        // is currently visible and attached.
        if (visibility == VISIBLE) {
            if (!this.attached) {
                this.windowManager.addView(this, this.windowParams);
                this.attached = true;
            }
        } else if (getVisibility() == VISIBLE && this.attached) {
            this.windowManager.removeView(this);
            this.attached = false;
        }

        // The superclass call comes last so that getVisibility in the check above still reads the
        // old visibility.
        super.setVisibility(visibility);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onAttachedToWindow() {
        // The flag is updated before the listener runs, so the listener sees the current attach
        // state.
        this.attached = true;
        //noinspection ConstantConditions
        if (listener != null) {
            listener.onAttached();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow()");
        this.attached = false;
        //noinspection ConstantConditions
        if (listener != null) {
            listener.onDetached();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged height={}", getHeight());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only clicks on the mask view reach the listener.
        if (id == R.id.layout_mask) {
            if (this.listener != null) {
                this.listener.onMaskClick();
            }
        }
    }

    private void computeTouchOffset(int startRawX, int startRawY) {
        Point startP = computeOrigin();
        // Example: anchor 0, screen min 1080 and width 360 give the origin (720, 0); a down at
        // (800, 50) gives the offset (80, 50), and a move to (500, 400) then places the window at
        // (420, 350).
        this.touchOffsetX = startRawX - startP.x;
        this.touchOffsetY = startRawY - startP.y;
    }

    private boolean handleTouch(int action, float rawX, float rawY) {
        boolean consumed = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                computeTouchOffset((int) rawX, (int) rawY);
                Log.d(TAG, "myLps=" + getLayoutParams());
                // Switching to LEFT|TOP makes windowParams.x and y absolute positions from the
                // top-left corner, matching the origin computed by computeOrigin.
                this.windowParams.gravity = Gravity.LEFT | Gravity.TOP;
                // Only the first down of a gesture is kept; the zero check means a later down
                // before ACTION_UP leaves it unchanged.
                if (downRawX == 0) {
                    downRawX = (int) rawX;
                }
                if (downRawY == 0) {
                    downRawY = (int) rawY;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                this.windowParams.x = (((int) rawX) - this.touchOffsetX);
                this.windowParams.y = (((int) rawY) - this.touchOffsetY);
                // updateViewLayout throws IllegalArgumentException for a view not added to
                // WindowManager, hence the attached and visibility check.
                if (this.attached && getVisibility() == VISIBLE) {
                    this.windowManager.updateViewLayout(this, this.windowParams);
                }
                consumed = true;

                break;
            case MotionEvent.ACTION_UP:
                ViewConfiguration vc = ViewConfiguration.get(this.getContext());
                int touchSlop = vc.getScaledTouchSlop();
                int diffX = Math.abs((int) rawX - downRawX);
                int diffY = Math.abs((int) rawY - downRawY);
                // Movement under the touch slop on both axes counts as a tap: the bubble returns
                // to its old anchor with zero offsets, and consumed stays false so the click still
                // fires.
                if (diffX < touchSlop && diffY < touchSlop) {
                    this.windowParams.gravity = gravityFor(orientation);
                    this.windowParams.x = 0;
                    this.windowParams.y = 0;
                    if (this.attached && getVisibility() == VISIBLE) {
                        this.windowManager.updateViewLayout(this, this.windowParams);
                    }
                    this.downRawY = 0;
                    this.downRawX = 0;
                    break;
                }

                // Uses the bubble's top-left corner from the last move, not the finger position,
                // to choose the new anchor.
                orientation = orientationFor(this.windowParams.x, this.windowParams.y);
                this.windowParams.gravity = gravityFor(orientation);

                this.windowParams.y = 0;
                this.windowParams.x = 0;
                if (this.attached && getVisibility() == VISIBLE) {
                    this.windowManager.updateViewLayout(this, this.windowParams);
                }
                consumed = true;
                this.downRawY = 0;
                this.downRawX = 0;
                break;
        }
        return consumed;
    }

    private int gravityFor(int orientation) {
        // LEFT|TOP is the result for code 1 and for any code not matched below.
        int gravity = Gravity.LEFT | Gravity.TOP;
        switch (orientation) {
            case 0:// TOP Right FRAME
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case 2:// LEFT FRAME
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 3:// Bottom LEFT FRAME
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 4:// Bottom RIGHT
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case 5: // 右边框
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case 6:// BOTTOM FRAME
                gravity = Gravity.CENTER | Gravity.BOTTOM;
                break;
            case 7:// TOP FRAME
                gravity = Gravity.CENTER | Gravity.TOP;
                break;
        }
        return gravity;
    }

    private int orientationFor(int x, int y) {
        Range screenSizeR = UiUtils2.getScreenSize(this.getContext());
        boolean isLandscape = screenSizeR.min > screenSizeR.max;
        int myOrientation;
        long myW = getWidth();//获取自身的宽
        long myH = getHeight();//获取自身的高

        if (!isLandscape)// 竖屏
        {
            // The side is chosen by comparing x with half of min; the vertical band is chosen by
            // comparing y with half of max, widened by three quarters of the bubble height on each
            // side. Example: max 1920 and height 360 make the middle band 690 to 1230, so x 100
            // and y 500 give 1, the top left.
            if (x < screenSizeR.min / 2) {// left side
                if (y < (screenSizeR.max / 2 - myH / 2 - myH / 4)) {
                    myOrientation = 1;
                } else if (y > (screenSizeR.max / 2 + myH / 2 + myH / 4)) {
                    myOrientation = 3;
                } else {
                    myOrientation = 2;
                }
            } else {// right side
                if (y < (screenSizeR.max / 2 - myH / 2 - myH / 4)) {
                    myOrientation = 0;
                } else if (y > (screenSizeR.max / 2 + myH / 2 + myH / 4)) {
                    myOrientation = 4;
                } else {
                    myOrientation = 5;
                }
            }
        } else// 横屏
        {
            // In this branch y is compared with half of max for top or bottom, and x with half of
            // min, widened by three quarters of the bubble width, for left, middle or right.
            if (y < screenSizeR.max / 2)// top
            {
                if (x < ((screenSizeR.min) / 2 - myW / 2 - myW / 4)) {
                    myOrientation = 1;
                } else if (x > (screenSizeR.min / 2 + myW / 2 + myW / 4)) {
                    myOrientation = 0;
                } else {
                    myOrientation = 7;
                }
            } else// bottom
            {
                if (x < ((screenSizeR.min) / 2 - myW / 2 - myW / 4)) {
                    myOrientation = 3;// left bottom
                } else if (x > (screenSizeR.min / 2 + myW / 2 + myW / 4)) {
                    myOrientation = 4;// right bottom
                } else {
                    myOrientation = 6;// bottom
                }
            }
        }

        return myOrientation;

    }

    /**
     * Returns the bubble's top-left corner for the current anchor, treating min as screen width
     * and max as height; codes 1 and any unmatched code give (0, 0).
     */
    private Point computeOrigin() {
        int width = getWidth();
        int height = getHeight();
        Range screenSizeR = UiUtils2.getScreenSize(this.getContext());
        Point orgP = new Point(0, 0);
        switch (orientation) {
            case 0:// TOP Right FRAME
                orgP.x = (int) screenSizeR.min - width;
                break;
            case 2:// LEFT FRAME
                orgP.y = (int) (((int) screenSizeR.max) / 2) - height / 2;
                break;
            case 3:// Bottom LEFT FRAME
                orgP.y = (int) screenSizeR.max - height;
                break;
            case 4:// Bottom RIGHT
                orgP.y = (int) screenSizeR.max - height;
                orgP.x = (int) screenSizeR.min - width;
                break;
            case 5: // 右边框
                orgP.y = (int) (((int) screenSizeR.max) / 2) - height / 2;
                orgP.x = (int) screenSizeR.min - width;
                break;
            case 6:// BOTTOM FRAME
                orgP.y = (int) screenSizeR.max - height;
                orgP.x = (int) (((int) screenSizeR.min) / 2) - width / 2;
                break;
            case 7:// TOP FRAME
                orgP.x = (int) (((int) screenSizeR.min) / 2) - width / 2;
                break;

        }
        return orgP;

    }

    private void initWindow() {
        this.windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));

        // Views must be inflated and wired before anything else touches them.
        inflate(getContext(), R.layout.layout_call_floating, this);
        initViews();
        // Calls the superclass directly so nothing is added to WindowManager at construction; the
        // bubble appears only on a later setVisibility(VISIBLE).
        super.setVisibility(GONE);

        // The constructor's values are replaced by the type, flags, width and height assignments
        // that follow.
        this.windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, 4);
        // TYPE_SYSTEM_ALERT windows need the SYSTEM_ALERT_WINDOW permission; the two flags let
        // touches outside the bubble and key input go to the windows below.
        this.windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        this.windowParams.format = PixelFormat.RGBA_8888;
        this.windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        int width = calcViewWidth();
        // The window is square, with both sides taken from calcViewWidth.
        this.windowParams.width = width;
        this.windowParams.height = width;

        this.windowParams.x = 0;
        this.windowParams.y = 0;
        // The bubble opens at the anchor stored in the static orientation field.
        this.windowParams.gravity = gravityFor(orientation);

        contentParams = new FrameLayout.LayoutParams(width, width);
        contentParams.setMargins(2, 2, 2, 2);

        this.maskParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, 4);
        this.maskParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        this.maskParams.format = PixelFormat.RGBA_8888;
        this.maskParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.maskParams.width = WindowManager.LayoutParams.FILL_PARENT;
        this.maskParams.height = WindowManager.LayoutParams.FILL_PARENT;
    }

}
