/*
 * Shows a small draggable overlay window for an ongoing meeting. The view owns its own
 * FloatPresenterImpl, which pushes the peer avatar, meeting ID, shared page, chat badge, audio
 * icon and recording mark into it. The view adds itself to and removes itself from the
 * WindowManager inside setVisibility, and the attached flag tracks this so the window is not added
 * or removed twice. Touches on the mask child go through handleTouch: a drag moves the window in
 * absolute screen coordinates, and on release the window snaps to one of eight anchors. The anchor
 * is kept in the static orientation index, which getGravityForOrientation, computeOrientation and
 * getOriginPoint all share. Each show method clears the previous page view or avatar first, so the
 * content area holds one of them at a time.
 */
package com.belrazo.binder.ui.meet.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.page.BasePageView;
import com.belrazo.binder.ui.page.PageViewFactoryHolder;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.Range;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.Indicator;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.screenshare.ShareController;
import com.belrazo.util.Log;

import java.util.Date;

public class MeetFloatViewImpl extends FrameLayout implements View.OnClickListener, PageControl, FloatView {
	private static final String TAG = MeetFloatViewImpl.class.getSimpleName();
    /**
     * Anchor index from 0 to 7 for the window's snapped position. It is static, so the last anchor
     * carries over into new instances; the start value 0 is top-right.
     */
    private static int orientation = 0;
	private WindowManager windowManager;
	private WindowManager.LayoutParams maskParams;
	private WindowManager.LayoutParams floatParams;
	/**
	 * True while this view is added to the WindowManager; it guards the addView, removeView and
	 * updateViewLayout calls.
	 */
	private boolean attached = false;

	private TextView topicView;
	private ImageView avatarView;
	private ImageView audioStateView;
	private Indicator chatIndicator;
	private View recIndicator;

	private Animation recAnimation;
    private FrameLayout pageContainer;
	private ViewGroup pageView;
	private FrameLayout.LayoutParams pageLayoutParams;

	private boolean sidebarExpanded = false;

	/**
	 * Raw screen position of a gesture's first ACTION_DOWN. 0 means not recorded, and the values
	 * are reset to 0 after every release.
	 */
	private int downRawX = 0;
    private int downRawY = 0;

	/**
	 * Distance from the window's top-left corner to the finger at ACTION_DOWN, so the grabbed
	 * point stays under the finger while dragging.
	 */
	int touchOffsetX = 0;
	int touchOffsetY = 0;

    private FloatPresenter presenter;

	public MeetFloatViewImpl(Context context) {
		super(context);
        initPresenter();
    }

	public MeetFloatViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
        initPresenter();
	}

	public MeetFloatViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initPresenter();
	}

    public int getOrientation() {
        return orientation;
    }

    /**
     * Both branches divide the smaller of the two screen values, because min > max is treated as
     * landscape. Example: a phone with min 1080 and max 1920 gives 1080 / 3 = 360, and a tablet
     * with min 1600 and max 2560 gives 1600 / 4 = 400.
     */
    private int calcViewWidth() {
        // the window side is a fraction of the shorter screen side
        Range screenSize = UiUtils2.getScreenSize(getContext());
        Log.d(TAG, "calcMyViewWidthByScreenSize screenSize=" + screenSize);
        int viewWidth;
        int div = 3; // depend on phone/tablet
        if (UiUtils.isTablet(getContext())) {
            div = 4;
        }
        if (screenSize.min > screenSize.max) { //landscape
            viewWidth = (int) screenSize.max / div;
        } else { //portrait
            viewWidth = (int) screenSize.min / div;
        }
        return viewWidth;
    }

	@Override
	protected void onFinishInflate() {
        super.onFinishInflate();
		bindViews();
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Calls the FrameLayout version directly, skipping the overridden setVisibility and its
		// window add or remove logic.
		super.setVisibility(View.GONE);
		floatParams = new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT, 4);
		// A system-alert overlay that never takes focus and lets touches outside its bounds reach
		// the windows below.
		floatParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		floatParams.format = PixelFormat.RGBA_8888;
		floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        int width = calcViewWidth();

        // The window is square, width by width, and gains a 37 dp strip on its width when the
        // sidebar is expanded.
        floatParams.width = width;
        if (sidebarExpanded) {
            floatParams.width += UiUtils2.dpToPx(getContext(), 37.0f);
        }
        floatParams.height = width;
		floatParams.x = 0;
		floatParams.y = 0;
        floatParams.gravity = getGravityForOrientation(orientation);

        // The page view or avatar in the container uses the same square, with a 2 px margin on
        // each side.
        pageLayoutParams = new FrameLayout.LayoutParams(width, width);
        pageLayoutParams.setMargins(2, 2, 2, 2);

		// Initialize window covers full screen
		maskParams = new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT, 4);
		maskParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		maskParams.format = PixelFormat.RGBA_8888;
        maskParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		maskParams.width = LayoutParams.MATCH_PARENT;
		maskParams.height = LayoutParams.MATCH_PARENT;

        // Records the collapsed state; the window width is only adjusted once the view is
        // attached.
        setSidebarExpanded(false);

		// Runs last because attachView fills the child views that bindViews has just looked up.
		if (presenter != null){
            presenter.attachView(this);
        }
	}

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void setRecordingState(MeetSdk.SessionState state) {
        Log.i(TAG, "setRecordingState(), state={}", state);

        if (recIndicator != null) {
            recIndicator.setVisibility(GONE);
            if (state == MeetSdk.SessionState.Started) {
                recIndicator.setVisibility(VISIBLE);
            } else if (state == MeetSdk.SessionState.Paused) {
                recIndicator.setVisibility(GONE);
            }
        }
	}

	@Override
	public void showPeerAvatar(Roster peer) {
		if (peer == null) {
			Log.w(TAG, "showPeerAvatar(), <peer> cannot be null");
			return;
		}
        removePageView();
        removeAvatarView();

        topicView.setVisibility(GONE);

        avatarView = new ImageView(getContext());
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String url = null;
        if (peer != null) {
            url = peer.getPicture2x2();
        }
        ImageLoader.loadMeetAvatar(avatarView, url);

        if (pageContainer != null){
            pageContainer.addView(avatarView, pageLayoutParams);
        }
	}

    @Override
    public void showSession(String sessionKey) {
        removePageView();
        removeAvatarView();
        if (topicView != null && !TextUtils.isEmpty(sessionKey)) {
            topicView.setText(BinderUiUtils.formatPhoneNumber(sessionKey));
            topicView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setBorderVisible(boolean withBorder) {
    }

    @Override
	public void showSharingPage(Page2 page) {
		Log.d(TAG, "showSharingPage()");
        if (page == null || pageContainer == null){
            return;
        }
        topicView.setVisibility(GONE);
        removeAvatarView();
        pageView = null;
        pageView = createPageView(getContext(), page);

        pageContainer.removeAllViews();
        if (pageView != null){
            pageContainer.addView(pageView, pageLayoutParams);
        }
    }

	@Override
	public void updateAudioState(Roster roster) {
		if (roster == null) {
			audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
		} else {
			if (roster.isInVoipSession()) {
				if (roster.isVoipMuted()) {
					audioStateView.setImageResource(R.drawable.liveshare_float_audio_muted_indicator);
				} else {
					audioStateView.setImageResource(R.drawable.liveshare_float_audio_on_indicator);
				}
			} else if (roster.isInTelephonySession()) {
				audioStateView.setImageResource(R.drawable.liveshare_float_phone_on_indicator);
			} else {
				audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
			}
		}
	}

    @Override
    public void setChatBadge(int unreadMessageCount) {
        if (chatIndicator != null) {
            chatIndicator.setNumber(unreadMessageCount);
        }
    }

    @Override
    public void showTitleResource(int resId) {
        removePageView();
        removeAvatarView();
        if (topicView != null) {
            topicView.setText(resId);
            topicView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onMeetEnded() {
        // Teardown goes through MeetFloatManager, and only while it reports the float as showing.
        if (MeetFloatManager.getInstance().isShowing()) {
            MeetFloatManager.getInstance().removeViews();
        }
    }

	public void removePageView(){
        // Also clears the field, so a later show call starts from an empty slot.
        if (pageContainer != null){
            pageContainer.removeView(pageView);
        }
		pageView = null;
	}

    public void removeAvatarView(){
        if (pageContainer != null){
            pageContainer.removeView(avatarView);
        }
        avatarView = null;
    }


    /**
     * The PageControl callbacks below either do nothing or return null or false. A page view
     * created here gets this object as its PageControl, so its editing requests have no effect in
     * the floating window.
     */
    @Override
    public void showSelectContextMenu(RectF rectF, AnnotationTool shapeDrawStyle, boolean isMultipleSelect) {

    }

    @Override
    public void hideSelectContextMenu() {

    }

    @Override
    public void setUndoEnabled(boolean enabled) {

    }

    @Override
    public void setRedoEnabled(boolean enabled) {

    }

    @Override
    public void pickImage() {

    }

    @Override
    public void setShapeDrawTool(AnnotationTool shapeDrawStyle) {

    }

    @Override
    public void setColorAndSize(Integer color, float width) {

    }

    @Override
    public void editSignature() {

    }

    @Override
    public String getSignaturePath() {
        return null;
    }

    @Override
    public String getInitialsPath() {
        return null;
    }

    @Override
    public void editInitials() {

    }

    @Override
    public void createAudioBubble(BubbleTagData bubbleTagData) {

    }

    @Override
    public void editAudioBubble(BubbleTagData bubbleTagData) {

    }

    @Override
    public void showBubblePlayIndicator(boolean isShow, RectF rectF) {

    }

    @Override
    public void showBubbleText(String text, float x, float y, Integer fontColor, float fontSize, Integer strokeColor, float strokeWidth, Typeface typeface) {

    }

    @Override
    public void showTextStyleSelectView(TextTagData textTagData, float x, float y) {

    }

    @Override
    public void hideTextStyleSelectView() {

    }

    @Override
    public void moveLaserPointer(String pageId, long px, long py) {

    }

    @Override
    public void clearLaserPointer(String pageId) {

    }

    @Override
    public void dismissPopups() {

    }

    @Override
    public void onAssigneeChanged() {

    }

    @Override
    public void setEditable(boolean show) {

    }

    @Override
    public String formatDate(Date date) {
        return null;
    }

    @Override
    public boolean areRequiredElementsDone(String idInEdit) {
        return false;
    }

    @Override
    public void showOfflineError() {

    }

    @Override
    public void onActionFailed() {

    }

	private void bindViews() {
		topicView = (TextView) findViewById(R.id.tv_meet_topic);
        pageContainer = (FrameLayout) findViewById(R.id.fl_page_container);
		findViewById(R.id.fl_meet_bubble).setOnClickListener(this);

		chatIndicator = (Indicator) findViewById(R.id.iv_chat_state);
        chatIndicator.setIndicatorIcon(R.drawable.liveshare_float_chat_indicator);
		audioStateView = (ImageView) findViewById(R.id.iv_audio_state);
        if (!FeatureChecks.isMeetChatDisabled()) {
            chatIndicator.setVisibility(GONE);
        }

        recAnimation = AnimationUtils.loadAnimation(BinderAppDelegate.getAppContext(),
                R.anim.rec_indication_anim);
		recIndicator = super.findViewById(R.id.iv_rec_indication);

        // Drag and tap both go through the mask child. Raw screen coordinates are used because the
        // window itself moves during a drag, which would shift view-relative coordinates. The
        // value from handleTouch decides whether the touch is consumed: a drag returns true and
        // the click is suppressed, while ACTION_DOWN and a tap's ACTION_UP return false, so the
        // view's own handling can fire onClick.
        View maskView = findViewById(com.belrazo.binder.R.id.layout_mask);
        maskView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return handleTouch(event.getAction(), event.getRawX(), event.getRawY());
			}
		});
		maskView.setOnClickListener(this);
	}

	/**
	 * Re-attaches the presenter to this view, which refreshes all content from the meeting state.
	 */
	public void attachPresenter(){
        if (presenter != null){
            presenter.attachView(this);
        }

	}

	/**
	 * Adds or removes the 37 dp sidebar strip, comparing against the base width so that repeated
	 * calls do not stack it. Example: a base of 360 px at density 3 gives 360 + 111 = 471 when
	 * expanded, and a second expand sees 471 > 360 and leaves it. Before attachment, only the flag
	 * is stored.
	 */
	public void setSidebarExpanded(boolean bShow) {
		sidebarExpanded = bShow;
		if (attached) {
            int width = calcViewWidth();
            if (sidebarExpanded) {
                if (floatParams.width <= width) {
                    floatParams.width += UiUtils2.dpToPx(getContext(), 37.0f);
                }
            } else {
                if (floatParams.width > width) {
                    floatParams.width -= UiUtils2.dpToPx(getContext(), 37.0f);
                }
            }
			windowManager.updateViewLayout(this, floatParams);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			if (!attached) {
				windowManager.addView(this, floatParams);
				attached = true;
			}
		} else {
            if (pageView != null && pageView instanceof BasePageView) {
            }
            if (getVisibility() == View.VISIBLE) {
                if (attached) {
                    windowManager.removeView(this);
                    attached = false;
                }
                setBorderVisible(false);
            }
		}
        super.setVisibility(visibility);
    }

	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}
	
	@Override
	public void onAttachedToWindow() {
		attached = true;
		if (getVisibility() == View.VISIBLE) {
			setSidebarExpanded(sidebarExpanded);
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		Log.d(TAG, "onDetachedFromWindow()");
		attached = false;
        if (presenter != null){
            presenter.detachView();
            presenter.destroy();
        }
		super.onDetachedFromWindow();
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d(TAG, "onSizeChanged height={}", getHeight());
		if (getVisibility() == View.VISIBLE) {
			if (w != 0) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_mask) {
            MeetFloatManager.getInstance().switchToFullScreen();
		}
	}


	/**
	 * floatParams.x and y are offsets from the gravity anchor, not screen positions, so the
	 * anchor's top-left is rebuilt from orientation. Example: anchor 0 (top-right), screen min
	 * 1080 and width 360 give origin (720, 0), so a touch at (800, 50) stores offset (80, 50).
	 */
	private void saveTouchOffset(int rawX, int rawY) {
		Point originP = getOriginPoint();
		touchOffsetX = rawX - originP.x;
		touchOffsetY = rawY - originP.y;
	}

	private boolean handleTouch(int action, float rawX, float rawY) {
		boolean moved = false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			saveTouchOffset((int) rawX, (int) rawY);
			Log.d(TAG, "myLps=" + getLayoutParams());
			// Switching gravity to LEFT|TOP makes x and y absolute screen coordinates for the
			// drag. No layout update is made here, so the window stays where it is until the first
			// move.
			floatParams.gravity = Gravity.LEFT | Gravity.TOP;
			if (downRawX == 0) {
				downRawX = (int) rawX;
			}
			if (downRawY == 0) {
				downRawY = (int) rawY;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Continuing the example, a finger at (700, 400) places the window's top-left at (620,
			// 350).
			floatParams.x = (int) rawX - touchOffsetX;
			floatParams.y = (int) rawY - touchOffsetY;
			// updateViewLayout is only called while the window is added, because the WindowManager
			// rejects updates for views it does not hold.
			if (attached && getVisibility() == View.VISIBLE) {
			    windowManager.updateViewLayout(this, floatParams);
			}
			moved = true;
			break;

		case MotionEvent.ACTION_UP:
			// minimum distance that counts as a drag
			int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			int xDistence = Math.abs((int) rawX - downRawX);
			int yDistence = Math.abs((int) rawY - downRawY);

			// A gesture that stayed within the touch slop on both axes from its first ACTION_DOWN
			// counts as a tap.
			if (xDistence < mTouchSlop && yDistence < mTouchSlop) {
				// A tap, left to the click listener
				floatParams.gravity = getGravityForOrientation(orientation);
				floatParams.y = floatParams.x = 0;
				downRawY = 0;
				downRawX = 0;
			} else {
				// Dropped after a drag: snap to the nearest anchor
                orientation = computeOrientation(floatParams.x, floatParams.y);
				floatParams.gravity = getGravityForOrientation(orientation);

                floatParams.y = floatParams.x = 0;
                if (attached && getVisibility() == View.VISIBLE) {
                    windowManager.updateViewLayout(this, floatParams);
                }
				downRawY = 0;
				downRawX = 0;

                moved = true;
			}

		// Other actions, such as ACTION_CANCEL, change nothing and return false.
		default:
			break;
		}

		return moved;
	}

    /**
     * Maps an anchor index to window gravity; any value outside 0 to 7 falls back to TOP|LEFT.
     */
    private int getGravityForOrientation(int orientation){
        int _gravity = (Gravity.TOP | Gravity.LEFT);
        switch (orientation) {
            case 0:
                _gravity = (Gravity.TOP | Gravity.RIGHT);
                break;
            case 1:
                _gravity = (Gravity.TOP | Gravity.LEFT);
                break;
            case 2:
                _gravity = (Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case 3:
                _gravity = (Gravity.BOTTOM | Gravity.LEFT);
                break;
            case 4:
                _gravity = (Gravity.BOTTOM | Gravity.RIGHT);
                break;
            case 5:
                _gravity = (Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            case 6:
                _gravity = (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                break;
            case 7:
                _gravity = (Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;
        }
        return _gravity;
    }

    /**
     * Picks the anchor from the window's top-left position; x is always measured against
     * screenSize.min and y against screenSize.max. In portrait, the half of the screen that x
     * falls in picks left or right. y then picks top, centre or bottom relative to a centre band
     * of plus or minus 3h/4 around the middle. Example: max 1920 and height 360 give a band from
     * 690 to 1230, so y 500 is top, 1000 is centre and 1400 is bottom.
     */
    private int computeOrientation(int x, int y) {
        int _orientation = 0;
        boolean isLandscape = false;
        // Check if it's in landscape mode
        Range screenSize = UiUtils2.getScreenSize(getContext());

        if (screenSize.min > screenSize.max) { //landscape
            isLandscape = true;
        } else { //portrait
            isLandscape = false;
        }

        long w = this.getWidth();
        long h = this.getHeight();
        if (!isLandscape) {
            if (x < screenSize.min / 2) {
                if (y < screenSize.max / 2 - h / 2 - h / 4) {
                    _orientation = 1; // (LEFT | TOP);
                } else if (y > screenSize.max / 2 + h / 2 + h / 4) {
                    _orientation = 3; // (LEFT | BOTTOM);
                } else {
                    _orientation = 2; // (LEFT | CENTER_VERTICAL);
                }
            } else {
                if (y < screenSize.max / 2 - h / 2 - h / 4) {
                    _orientation = 0; // (RIGHT | TOP);
                } else if (y > screenSize.max / 2 + h / 2 + h / 4) {
                    _orientation = 4; // (RIGHT | BOTTOM);
                } else {
                    _orientation = 5; // (RIGHT | CENTER_VERTICAL);
                }
            }
        } else {
            // In landscape the roles swap: y picks the top or bottom half, and x, measured against
            // a band of plus or minus 3w/4 around the middle, picks left, centre or right.
            if (y < screenSize.max / 2) {
                if (x < screenSize.min / 2 - w / 2 - w / 4) {
                    _orientation = 1; // (LEFT | TOP);
                } else if (x > screenSize.min / 2 + w / 2 + w / 4) {
                    _orientation = 0; // (RIGHT | TOP);
                } else {
                    _orientation = 7; //(CENTER_HORIZONTAL | TOP);
                }
            } else {
                if (x < screenSize.min / 2 - w / 2 - w / 4) {
                    _orientation = 3; // (LEFT | BOTTOM);
                } else if (x > screenSize.min / 2 + w / 2 + w / 4) {
                    _orientation = 4; // (RIGHT | BOTTOM);
                } else {
                    _orientation = 6; //(BOTTOM | CENTER_HORIZONTAL);
                }
            }
        }
        return _orientation;
    }

    /**
     * Screen position of the window's top-left when it sits on the current anchor, using the same
     * axis convention as computeOrientation. Example: anchor 5 with min 1080, max 1920 and a 360
     * px square gives (720, 780). Anchor 1, or an index outside 0 to 7, gives (0, 0).
     */
    private Point getOriginPoint() {
        int w = this.getWidth();
        int h = this.getHeight();
        Range screenSize = UiUtils2.getScreenSize(getContext());

        Point orgP = new Point(0, 0);

        switch (orientation) {
            case 0: //(RIGHT | TOP);
                orgP.x = (int) screenSize.min - w;
                break;
            case 1: //(LEFT | TOP);
                break;
            case 2: //(LEFT | CENTER_VERTICAL);
                orgP.y = (int) screenSize.max / 2 - h / 2;
                break;
            case 3: //(LEFT | BOTTOM);
                orgP.y = (int) screenSize.max - h;
                break;
            case 4: //(RIGHT | BOTTOM);
                orgP.x = (int) screenSize.min - w;
                orgP.y = (int) screenSize.max - h;
                break;
            case 5: //(RIGHT | CENTER_VERTICAL);
                orgP.x = (int) screenSize.min - w;
                orgP.y = (int) screenSize.max / 2 - h / 2;
                break;
            case 6: //(BOTTOM | CENTER_HORIZONTAL);
                orgP.x = (int) screenSize.min / 2 - w / 2;
                orgP.y = (int) screenSize.max - h;
                break;
            case 7: //(TOP | CENTER_HORIZONTAL);
                orgP.x = (int) screenSize.min / 2 - w / 2;
                break;
        }

        return orgP;
    }

    /**
     * Runs in every constructor, so the presenter is registered on the bus before inflation; its
     * handlers skip the view until attachView is called.
     */
    private void initPresenter() {
        presenter = new FloatPresenterImpl();
        presenter.bindModel(null);
    }

    /**
     * Returns null when the screen share provider is missing or the factory has no view for the
     * type.
     */
    private ViewGroup createPageView(Context context, Page2 page) {
        int pageType = page.getPageType();
        // page type 80 is shown through the screen share provider while screen sharing
        if (pageType == 80 && MeetManager.getInstance().isMeetInProgress()
                && MeetManager.getInstance().isScreenSharing()) {
            ShareController screenShareProvider = MeetManager.getInstance().getScreenShareProvider();
            return screenShareProvider != null ? screenShareProvider.createView(getContext()) : null;
        }

        // Also writes the pageView field directly. A non-null factory result is cast to
        // BasePageView, then given this object as its PageControl and the page as its tag.
        pageView = PageViewFactoryHolder.getFactory().createPageView(getContext(), pageType);
        if (pageView != null) {
            ((BasePageView) pageView).setPageControl(this);
            pageView.setTag(page);
        }

        return pageView;
    }
}
