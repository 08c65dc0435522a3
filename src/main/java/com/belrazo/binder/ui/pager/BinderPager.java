package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.DefaultBusProvider;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.util.Log;

import java.util.List;
import java.util.Map;
import com.squareup.otto.Subscribe;

/**
 * ViewPager for binder pages. It blocks swipes on locked or special pages and while the page is
 * locked or zoomed, and it takes gestures that start near the left or right screen edge.
 */
public class BinderPager extends ViewPager implements PagerView {

    private static final String logTag = BinderPager.class.getSimpleName();
    //page open action listener
    private OnPageActionListener pageListener;
    //touch event listener
    private PageContainerListener containerListener;
    //indicates primary page changed by code
    private boolean changedByCode = true;
    //store previous touch point
    private Point touchStart = new Point();
    //is swipe allowed
    private boolean pageSwitchEnabled = true;

    protected PagerPresenter presenter;
    /**
     * Given in dp here; initPager converts it to pixels once.
     */
    private int edgeWidth = 25;
    private int rightBound = 0;


    public BinderPager(Context context) {
        super(context);
        initPager(context);
    }

    public BinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager(context);
    }

    public void setOnCorePagerListener(OnPageActionListener corePagerListener) {
        this.pageListener = corePagerListener;
    }

    public void setOnPageContainerListener(PageContainerListener pageContainerListener) {
        this.containerListener = pageContainerListener;
    }

    protected void registerBus() {
        DefaultBusProvider.getBus().register(this);
    }

    protected void unregisterBus() {
        DefaultBusProvider.getBus().unregister(this);
    }

    /**
     * Called when an attached view is attached to a window. At this point it
     * has a Surface and will start draw. Note that this function is guaranteed
     * to be called before {@link #onDraw(android.graphics.Canvas)}, however it
     * may be called any time before the first onDraw -- including before or
     * after {@link #onMeasure(int, int)}.
     *
     * @see #onDetachedFromWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (null != presenter) {
            Object tag = getTag();
            if (tag instanceof PagerParams) {
                presenter.initialize((PagerParams) tag);
            }
            // Pager params from the tag reach the presenter before attachView, so it sees them
            // when the view attaches.
            presenter.attachView(this);
        }
        // The bus is registered even without a presenter, matching the unconditional unregister on
        // detach.
        registerBus();
    }

    /**
     * This is called when the view is detached from a window.  At this point it
     * no longer has a surface for drawing.
     *
     * @see #onAttachedToWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        if (presenter != null) {
            presenter.cleanup();
            presenter.detachView();
            // The presenter is not recreated, so after detach reloadPages does nothing even if the
            // view is attached again.
            presenter = null;
        }
        unregisterBus();
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Event data types depend on the code. 501 carries a MotionEvent, 502 a Map with "url" and
        // "fileName" keys, and 503 a String message. Events arriving when no container listener is
        // set are dropped.
        switch (event.getWhat()) {
            case 501:
                if (containerListener != null)
                    containerListener.onMotionEvent((MotionEvent) event.obj);
                break;
            case 502:
                if (containerListener != null) {
                    Map map = (Map) event.obj;
                    containerListener.onVideoPlayRequested((String) map.get("url"),(String) map.get("fileName"));
                }
                break;
            case 503:
                if (containerListener != null) {
                    containerListener.onAudioPlayRequested((String) event.obj);
                }
                break;
            default:
                break;
        }
    }

    public void clearChangedByCode() {
        this.changedByCode = false;
    }

    public void setPageSwitchEnabled(boolean enabled) {
        this.pageSwitchEnabled = enabled;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Set the pager data set.
     *
     * @param items pages to be displayed
     */
    @Override
    public void setListItems(List<EntityBase> items) {
        Log.d(logTag, "setListItems pages=" + items);
        PageAdapter adapter = (PageAdapter) getAdapter();
        if(null != adapter) {
            adapter.reloadPages(items);
        }
    }

    /**
     * Open page on front.
     *
     * @param page to be displayed
     */
    @Override
    public void scrollToPage(EntityBase page) {
        Log.d(logTag, "jumpTo page=" + page);
        PageAdapter adapter = (PageAdapter) getAdapter();
        if(null != adapter) {
            int position = adapter.getPagePosition(page);
            // A page the adapter does not know falls back to the first page.
            if(-1 == position) position = 0;
            setCurrentItem(position, true);
            // Selecting position 0 is reported directly, so the listener hears of it even when the
            // pager was already on the first page.
            if(position == 0 && pageListener != null) {
                pageListener.onCorePageSelected(0);
            }
        }


    }

    /**
     * Remove pages from pager.
     *
     * @param items
     */
    @Override
    public <T> void removeItems(List<T> items) {
        // addItems, removeItems and updateItems ignore their lists and reload every page.
        reloadPages();
    }

    /**
     * Add pages.
     *
     * @param items
     */
    @Override
    public <T> void addItems(List<T> items) {
        reloadPages();
    }

    /**
     * Update a page.
     *
     * @param items
     */
    @Override
    public <T> void updateItems(List<T> items) {
        reloadPages();
    }

    /**
     * Refresh all the pages.
     */
    @Override
    public void refresh() {
        reloadPages();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(getAdapter().getCount() == 0 && ev.getAction() == MotionEvent.ACTION_DOWN) {
        }
        boolean result = true;
        try {
            // An IllegalArgumentException from ViewPager is swallowed and true is returned, so
            // this view keeps receiving the gesture.
            result = super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Implement this method to intercept all touch screen motion events.  This
     * allows you to watch events as they are dispatched to your children, and
     * take ownership of the current gesture at any point.
     * <p/>
     * <p>Using this function takes some care, as it has a fairly complicated
     * interaction with {@link android.view.View#onTouchEvent(android.view.MotionEvent)},
     * and using it requires implementing that method as well as this one in the
     * correct way.  Events will be received in the following order:
     * <p/>
     * <ol>
     * <li> You will receive the down event here.
     * <li> The down event will be handled either by a child of this view
     * group, or given to your own onTouchEvent() method to handle; this means
     * you should implement onTouchEvent() to return true, so you will
     * continue to see the rest of the gesture (instead of looking for
     * a parent view to handle it).  Also, by returning true from
     * onTouchEvent(), you will not receive any following
     * events in onInterceptTouchEvent() and all touch processing must
     * happen in onTouchEvent() like normal.
     * <li> For as long as you return false from this function, each following
     * event (up to and including the final up) will be delivered first here
     * and then to the target's onTouchEvent().
     * <li> If you return true from here, you will not receive any
     * following events: the target view will receive the same event but
     * with the action {@link android.view.MotionEvent#ACTION_CANCEL}, and all further
     * events will be delivered to your onTouchEvent() method and no longer
     * appear here.
     * </ol>
     *
     * @param ev The motion event being dispatched down the hierarchy.
     * @return Return true to steal motion events from the children and have
     * them dispatched to this ViewGroup through onTouchEvent().
     * The current target will receive an ACTION_CANCEL event, and no further
     * messages will be delivered here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        // No fragment, switching turned off, or a locked or zoomed page: the children keep every
        // touch.
        if(getPrimaryFragment() == null || !pageSwitchEnabled || getPrimaryFragment().isPageLocked() || getPrimaryFragment().isZoomed()) {
           return false;
        }

        if (MotionEvent.ACTION_DOWN == ev.getAction()) {
            clearChangedByCode();
            touchStart.x = (int) ev.getX();
            touchStart.y = (int) ev.getY();
            // A down event within edgeWidth of either screen edge is taken at once. With edgeWidth
            // 75 px and rightBound 1005 px, x = 40 or x = 1050 is intercepted.
            if(touchStart.x < edgeWidth || touchStart.x > rightBound) {
                return true;
            }
        }

        if (MotionEvent.ACTION_UP == ev.getAction()) {
            touchStart.x = 0;
            touchStart.y = 0;
        }

        // Single-pointer moves are intercepted once the horizontal distance from the down point
        // reaches the system touch slop; vertical movement is ignored. Multi-touch moves go to
        // ViewPager, so pinch gestures are not taken here.
        if (MotionEvent.ACTION_MOVE == ev.getAction() && isSwipeAllowed() && ev.getPointerCount() == 1) {
            //1. get system touch slop
            final Context pContext = getContext();
            int mTouchSlop = ViewConfiguration.get(pContext).getScaledTouchSlop();
            //2. work on intercept flag
            Point curpoint = new Point((int) ev.getX(), (int) ev.getY());
            int dlt = Math.abs(curpoint.x - touchStart.x);
            if (dlt >= mTouchSlop) {
                result = true;
            }
        } else if (MotionEvent.ACTION_MOVE != ev.getAction() || isSwipeAllowed()) {
            try {
                // Exceptions from ViewPager's intercept are swallowed and the gesture is left to
                // the children.
                result = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Swiping is blocked on locked or special pages and while the current page is zoomed.
     *
     * @return true if the pager may switch pages by swiping
     */
    protected boolean isSwipeAllowed() {
        PageAdapter adapter = (PageAdapter) getAdapter();
        int current = super.getCurrentItem();
        if (adapter != null) {
            EntityBase entity = adapter.getPage(current);
            if (isLockedEntity(entity) || isSpecialPage(entity)) {
                return false;
            }
            PageFragment currentFragment = (PageFragment) adapter.getCurrentFragment();
            if (currentFragment != null) {
                return !currentFragment.isZoomed();
            }
        }
        return true;
    }

    protected PageFragment getPrimaryFragment() {
        Log.d(logTag, "getPrimaryFragment ");
        PageFragment pageFragment = null;
        PageAdapter pageAdapter = (PageAdapter) getAdapter();
        if(pageAdapter != null) {
            pageFragment = (PageFragment) pageAdapter.getCurrentFragment();
        }
        return pageFragment;
    }

    /**
     * Set the index of pages in the data set.
     *
     * @param item the index of page to be set default
     */
    @Override
    public void setCurrentItem(int item) {
        Log.d(logTag, "setCurrentItem position=" + item);
        super.setCurrentItem(item);
        changedByCode = true;
    }

    /**
     * Set the index of pages in the data set.
     *
     * @param item           the index of page to be set default
     * @param smoothScroll  whether to smooth scroll to the page
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        Log.d(logTag, "setCurrentItem position=" + item + " smoothScroll=" + smoothScroll);
        this.changedByCode = true;
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * init pager layout
     *
     * @param context the context
     */
    protected void initPager(Context context) {
        Log.d(logTag, "init(context) ");
        int wDp = getScreenWidthDp(context);
        int widthPx = dpToPx(context, wDp);
        edgeWidth = dpToPx(context, edgeWidth);
        rightBound = widthPx - edgeWidth;
        createPresenter();
    }

    protected void createPresenter() {
        presenter = new PagerPresenterImpl();
    }

    /**
     * Get screen width
     *
     * @param context context of the screen
     */
    protected int getScreenWidthDp(Context context) {
        int wPi = context.getResources().getDisplayMetrics().widthPixels;
        float density = (float) getDensityDpi(context) / DisplayMetrics.DENSITY_DEFAULT;
        // widthPixels / (densityDpi / 160): 1080 px at 480 dpi gives 360 dp.
        return (int) (wPi / density);
    }

    /**
     * Get DPI
     *
     * @param context context of the screen
     * @return result DPI
     */
    protected int getDensityDpi(Context context) {
        // Returns 0 when context is null.
        return context == null ? 0 : context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * convert dpi to px
     *
     * @param context  the context of the screen
     * @param dpiValue source value
     * @return px result
     */
    protected int dpToPx(Context context, float dpiValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 25 dp at density 2.625 gives 65.625 + 0.5, which
        // becomes 66.
        return (int) (dpiValue * scale + 0.5f);
    }

    /**
     * @param item the page to be checked
     * @return true if its page type is 20 or 60
     */
    protected boolean isLockedEntity(EntityBase item) {
        boolean result = false;
        if (item instanceof Page2) {
            int pageType = ((Page2) item).getPageType();
            result = (pageType == 20 ||
                      pageType == 60);
        }
        return result;
    }

    /**
     * @param item the page to be checked
     * @return true if it is special page
     */
    protected boolean isSpecialPage(EntityBase item) {
        boolean result = false;
        if (item instanceof Page2) {
            int pageType = ((Page2) item).getPageType();
            result = (pageType == 90);
        }
        return result;
    }

    /**
     * reload pages and call back to update
     */
    protected void reloadPages() {
        // Without a presenter, nothing reloads and no listener is called.
        if (null != presenter) {
            presenter.loadPages(new AsyncCallbacks.Callback<List<EntityBase>>() {
                @Override
                public void onCompleted(List<EntityBase> response) {
                    handleResponse(response);
                }

                public void handleResponse(List<EntityBase> response) {
                    // The adapter is updated before the listener runs, so getCurrentItem refers to
                    // the new data. An empty or null result reports onPagerEmpty instead of a
                    // selection.
                    setListItems(response);
                    if (null != pageListener) {
                        if(response == null || response.isEmpty()) {
                            pageListener.onPagerEmpty();
                        } else {
                            pageListener.onCorePageSelected(getCurrentItem());
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(logTag, "reload(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    public void setDimmed(boolean isDim) {
        // Callers must ensure a current fragment exists.
        getPrimaryFragment().setDimmed(isDim);
    }

    public void detachPresenter() {
        if(null != presenter) {
            presenter.stop();
        }
    }

    /**
     * touch event listener
     */
    public interface PageContainerListener {
        void onMotionEvent(MotionEvent event);
        void onVideoPlayRequested(String url, String fileName);
        void onAudioPlayRequested(String path);
    }

}
