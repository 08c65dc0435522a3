/*
 * Provides an in-app browser from which the user either saves the current page's address or
 * captures a screenshot of the visible page, whole or a dragged rectangle, into a binder. launch()
 * and launchForResult() pack their inputs into arguments; onCreate() unpacks the folder and chat
 * and binds a WebClipPresenterImpl; onCreateView() wires the WebView, address bar and buttons and
 * reopens the last visited URL. For a clip, btnClip lays a CropView over the page, its
 * onRectSelected() callback stores the rectangle and shows a popup, and the popup's buttons come
 * back through onClick(), which renders the WebView into a bitmap and hands it to saveClip(). The
 * "action_type" argument picks the outcome: for the CREATE_WEB_CLIP_FOR_LIVE_MEET action the URL
 * or image path goes back to the caller as a result, and otherwise the presenter creates a file
 * and the activity simply finishes.
 */
package com.belrazo.binder.ui.webclip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.PreferenceUtils;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.proxy.ProxyConfig;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Acts as its own click handler, as the keyboard listener of MXClipWebView and as the selection
 * listener of the CropView overlay, so all of the screen's events arrive in this one class.
 */
public class WebClipFragment extends
        PresenterFragment<WebClipPresenter> implements View.OnClickListener,
        ActionBarProvider, MXClipWebView.KeyboardListener, CropView.OnRectSelectedListener {

    private static final String TAG = WebClipFragment.class.getSimpleName();

    private MXClipWebView webView;
    private ImageView btnClip;
    private ImageView btnBookmark;

    private ImageButton btnBack;
    private ImageButton btnForward;
    private ImageButton btnRefresh;

    private EditText txtAddress;
    private CropView clipSelectionView;
    private FrameLayout clipContainer;
    /**
     * Last rectangle reported by the CropView, in the same coordinates as the bounds given to it
     * in startClipSelection(); its corners may arrive in either order, which the Snap Area branch
     * allows for.
     */
    private Rect selectedRect;

    /**
     * Rebuilt for each selection in onRectSelected(), and dismissed by the snap and cancel
     * buttons, by a new drag, by clearClipSelection() and in onDestroyView().
     */
    private PopupWindow popupWindow;

    /**
     * Target folder decoded from the arguments, null when the caller gave none; it is passed
     * unchanged to both presenter calls.
     */
    private Folder2 folder = null;

    private WebClipPresenter presenter;

    /**
     * Converts the entities into Parcels-wrapped value objects under the keys "BinderFolderVO" and
     * "UserBinderVO", which onCreate() reads back; a null folder or chat just leaves its key out.
     * No action_type is set, so results always go through the presenter.
     */
    public static void launch(Userboard chat, Folder2 folder) {
        final Context context = BinderAppDelegate.getAppContext();
        final Bundle args = new Bundle();
        if (folder != null) {
            final BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.fromBinderFolder(folder);
            Parcelable wrapped = Parcels.wrap(folderVO);
            args.putParcelable("BinderFolderVO", wrapped);
        }

        if (chat != null) {
            final UserBinderViewItem binderViewItem = new UserBinderViewItem();
            binderViewItem.fromUserBinder(chat);
            Parcelable wrapped = Parcels.wrap(binderViewItem);
            args.putParcelable("UserBinderVO", wrapped);
        }
        // Starts the host activity from the application context and names this fragment's class so
        // the activity can create it with these arguments.
        UiUtils2.startActivityWithFragmentName(context, Navigator.getActivityClass(9), WebClipFragment.class.getName(), args);
    }

    /**
     * Passes only the action type, with no folder or chat, so onCreate() binds the presenter to a
     * null chat; the caller gets the outcome through requestCode when finishWithResult() runs.
     */
    public static void launchForResult(Fragment fmt, int requestCode, String actionType) {
        final Context context = BinderAppDelegate.getAppContext();
        final Bundle args = new Bundle();
        args.putString("action_type", actionType);
        UiUtils2.startActivityForResultFromFragmentWithTag(context, fmt, requestCode, Navigator.getActivityClass(9), WebClipFragment.class.getName(), args, "WebClipFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Userboard chat = null;

        if (super.getArguments() != null) {
            final Parcelable boaderFolderWrapped = super.getArguments().getParcelable("BinderFolderVO");
            final BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels.unwrap(boaderFolderWrapped);
            if (binderFolderVO != null)
                folder = binderFolderVO.toBinderFolder();

            final Parcelable userBinderWrapped = super.getArguments().getParcelable("UserBinderVO");
            final UserBinderViewItem userBinderViewItem = (UserBinderViewItem) Parcels.unwrap(userBinderWrapped);
            if (userBinderViewItem != null) {
                chat = userBinderViewItem.toUserBinder();
            }
        }

        // The presenter is created and bound here, before any view exists; bindModel() also
        // registers it on the event bus.
        presenter = new WebClipPresenterImpl();
        presenter.bindModel(chat);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_webclip, container, false);
        this.webView = (MXClipWebView) rootView.findViewById(R.id.webview);
        this.btnClip = (ImageView) rootView.findViewById(R.id.btnClip);
        this.btnBookmark = (ImageView) rootView.findViewById(R.id.btnBookmark);

        this.btnBack = (ImageButton) rootView.findViewById(R.id.btnBack);
        this.btnForward = (ImageButton) rootView.findViewById(R.id.btnForward);
        this.btnRefresh = (ImageButton) rootView.findViewById(R.id.btnRefresh);
        this.txtAddress = (EditText) rootView.findViewById(R.id.txtAddress);
        this.clipContainer = (FrameLayout) rootView.findViewById(R.id.clipFrameLayout);

        this.btnClip.setOnClickListener(this);
        this.btnBookmark.setOnClickListener(this);
        this.btnBack.setOnClickListener(this);
        this.btnForward.setOnClickListener(this);
        this.btnRefresh.setOnClickListener(this);

        this.webView.setListener(this);

        // JavaScript is turned on so that pages render as they would in a normal browser before
        // they are captured.
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Keeps the address bar in step with the page; each finished load is saved under
        // "WEB_CLIP_LAST_URL", which onCreateView() reloads the next time the screen opens.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Reads webView.getUrl() instead of the url argument, so the bar shows the address
                // the view currently reports.
                txtAddress.setText(webView.getUrl());
                UiUtils.hideKeyboard(txtAddress.getContext(), txtAddress);
                PreferenceUtils.putString("WEB_CLIP_LAST_URL", url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                txtAddress.setText(webView.getUrl());
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // answer the auth challenge only for the configured proxy host
                if(ProxyConfig.getInstance().getProxy() != null
                        && TextUtils.equals(ProxyConfig.getInstance().getProxy().proxy, host)
                        )
                    handler.proceed(ProxyConfig.getInstance().getProxy().name,
                            ProxyConfig.getInstance().getProxy().pass);
                else
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Shows the shared progress dialog once for a load and hides it at 100; without
                // the isShowing() check, each progress step below 100 would call show() again.
                if(newProgress == 100)
                    ProgressHelper.dismiss2();
                else if(!ProgressHelper.isShowing())
                    ProgressHelper.show(WebClipFragment.this.getActivity());
                super.onProgressChanged(view, newProgress);
            }
        });

        // On KitKat and later, cached copies are used whenever they exist, even stale ones, and
        // the network is used only for pages not in the cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Reopens the last finished page; the empty default means a first visit loads nothing.
        String lastUrl = PreferenceUtils.getString("WEB_CLIP_LAST_URL", "");
        if (!TextUtils.isEmpty(lastUrl)) {
            txtAddress.setText(lastUrl);
            webView.loadUrl(lastUrl);
        }

        txtAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                String url = view.getText().toString();
                if (!url.toLowerCase().trim().startsWith("http")) {
                    url = "http://" + url;
                }
                webView.loadUrl(url);
                UiUtils.hideKeyboard(view.getContext(), view);
                // Returning true consumes the action, so the keyboard doesn't go on to its default
                // handling.
                return true;
            }
        });

        txtAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // One handler serves the toolbar buttons, the popup buttons wired in onRectSelected() and
        // the action bar's right text.
        switch (v.getId()) {
            case R.id.btnBack:
                if (webView.canGoBack())
                    webView.goBack();
                break;

            case R.id.btnForward:
                if (webView.canGoForward())
                    webView.goForward();
                break;

            case R.id.btnRefresh:
                // Reloads by loading the current URL again.
                webView.loadUrl(webView.getUrl());
                break;

            case R.id.btnClip:
                Log.d(TAG, "clip now");
                startClipSelection();
                break;

            case R.id.btnBookmark:
            {
                Log.d(TAG, "bookmark: " + webView.getUrl());
                // For the live-meet action, the current URL goes back as the "web_url" extra;
                // otherwise the presenter is asked to create a URL file named with the branded
                // Web_Page string, and the activity finishes without waiting for its callback.
                if(getActionType() != null && getActionType()
                        .equals("com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET")) {
                    Intent intent = new Intent();
                    intent.putExtra("web_url", webView.getUrl());
                    finishWithResult(intent);
                } else {
                    if (presenter != null) {
                        presenter.addUrlFile(webView.getUrl(), folder,
                                BinderAppDelegate.getBrandedString(R.string.Web_Page));
                    }
                    UiUtils2.finishWithTransition(getActivity());
                }
                break;
            }

            case R.id.btnSnapArea:
            {
                Log.d(TAG, "Snap Area");
                // Captures only what is on screen: the bitmap is the WebView's own width and
                // height, and draw() paints its current visible state into it.
                Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap
                        .Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                webView.draw(canvas);
                // Converts the selection into the WebView's coordinates and takes the smaller edge
                // when the drag ran backwards; with left 300, right 100 and a WebView at left 0, x
                // is 100 and the width is abs(100 - 300) = 200.
                int x = selectedRect.left - webView.getLeft();
                if (selectedRect.left > selectedRect.right)
                    x = selectedRect.right - webView.getLeft();

                int y = selectedRect.top - webView.getTop();
                if (selectedRect.top > selectedRect.bottom)
                    y = selectedRect.bottom - webView.getTop();

                Bitmap bmp = Bitmap.createBitmap(bitmap, x, y, Math
                        .abs(selectedRect.width()), Math.abs(selectedRect.height()));
                saveClip(bmp);
                // The full-view bitmap is no longer needed once the crop exists; the cropped copy
                // is recycled inside saveClip() when saving succeeds.
                bitmap.recycle();
                clearClipSelection();
                popupWindow.dismiss();

                break;
            }

            case R.id.btnSnapPage:
            {
                Log.d(TAG, "Snap Page");
                Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap
                        .Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                webView.draw(canvas);
                // The whole bitmap goes straight to saveClip(), which recycles it when saving
                // succeeds.
                saveClip(bitmap);
                clearClipSelection();
                popupWindow.dismiss();
                break;
            }

            case R.id.btnCancel:
                clearClipSelection();
                popupWindow.dismiss();
                break;
            // The right text of the action bar reads "Cancel" (set in provideActionBar()) and
            // closes the screen without a result.
            case R.id.btn_right_text:
                UiUtils2.finishWithTransition(getActivity());
                break;
        }
    }

    /**
     * Hides the clip and bookmark buttons while the soft keyboard is up and shows them again when
     * it closes.
     */
    @Override
    public void onKeyboardVisibilityChanged(boolean isShown) {
        if (isShown) {
            btnClip.setVisibility(View.GONE);
            btnBookmark.setVisibility(View.GONE);
        } else {
            btnClip.setVisibility(View.VISIBLE);
            btnBookmark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRectSelected(Rect rect) {
        Log.d(TAG, "Rect = " + rect);
        selectedRect = rect;
        // A fresh popup is built for every selection and anchored to the WebView's window.
        popupWindow = new PopupWindow(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.popup_clip_control, null);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        // The content is measured with UNSPECIFIED specs to get its natural size, because the
        // position math below needs the measured width and height before any layout has run.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // center the popup above the selection, but keep it on screen
        int x = (rect.right + rect.left - view.getMeasuredWidth()) / 2;
        // With a rect from 100 to 500, a measured width of 200, top 40, ballHeight 40 and a
        // measured height of 80: x = (500 + 100 - 200) / 2 = 200, and y = 40 - 20 = 20 is raised
        // to 40.
        int y = rect.top - clipSelectionView.ballHeight / 2;
        if (y < view.getMeasuredHeight() / 2)
            y = view.getMeasuredHeight() / 2;
        popupWindow.showAtLocation(webView, Gravity.TOP | Gravity.LEFT, x, y);

        // The popup buttons share this fragment's onClick(), where their ids choose the Snap Area,
        // Snap Page or Cancel branch.
        view.findViewById(R.id.btnSnapArea).setOnClickListener(this);
        view.findViewById(R.id.btnSnapPage).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);

        ImageView imageView = (ImageView) view.findViewById(R.id.arrow);
        // A multiply color of 0xFF000000 zeroes the arrow's own RGB, so the add color alone tints
        // it with background_dark.
        imageView.setColorFilter(new LightingColorFilter(0xFF000000, getResources().getColor(android.R.color.background_dark)));
    }

    /**
     * A new drag makes the previous popup and its rectangle stale, so the popup is closed until
     * onRectSelected() reports again.
     */
    @Override
    public void onSelectionStarted() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    /**
     * The popup is dismissed and the WebView destroyed as the view hierarchy goes away, so neither
     * is left open after the view has been destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
        if (webView != null)
            webView.destroy();
    }

    /**
     * Removes any earlier overlay first so the container holds only one CropView; its bounds are
     * the WebView's edges in its parent's coordinates, which is why Snap Area subtracts getLeft()
     * and getTop().
     */
    private void startClipSelection() {
        clearClipSelection();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        clipSelectionView = new CropView(getActivity());
        clipContainer.addView(clipSelectionView, layoutParams);
        clipSelectionView.setOnRectSelectedListener(this);
        Rect rect = new Rect(webView.getLeft(), webView.getTop(), webView.getRight(), webView.getBottom());
        clipSelectionView.setBounds(rect);
        clipSelectionView.initCorners();
    }

    /**
     * Does nothing when no selection is active; otherwise it closes the popup, removes the overlay
     * and clears the field, so the next clip starts from nothing.
     */
    private void clearClipSelection() {
        if (clipSelectionView != null) {
            if (popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();
            clipContainer.removeView(clipSelectionView);
            clipSelectionView = null;
        }
    }

    /**
     * Writes the bitmap twice, to a temp file and to a default file, and goes on only if both
     * paths are non-empty; on failure it shows an error toast, leaves the screen open and doesn't
     * recycle the bitmap.
     */
    private void saveClip(Bitmap bitmap) {
        final String imagePath = BitmapUtils.saveToTempFile(bitmap, false);
        final String defaultImagePath = BitmapUtils.saveToDefaultFile(bitmap);
        if (!TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(defaultImagePath)) {
            if(getActionType() != null && getActionType()
                    .equals("com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET")) {
                Intent intent = new Intent();
                // The live-meet caller receives only the temp file path, as "web_clip_path".
                intent.putExtra("web_clip_path", imagePath);
                bitmap.recycle();
                finishWithResult(intent);
            } else {
                if (presenter != null) {
                    // The dimensions come from the saved file, and defaultImagePath is passed as
                    // the thumbnail path argument.
                    final Pair<Integer, Integer> imageSize = ImageUtils.getImageSize(imagePath);
                    presenter.addImageFile(folder, imagePath, null, imageSize.first, imageSize.second, defaultImagePath, null);
                }
                bitmap.recycle();
                UiUtils2.finishWithTransition(getActivity());
            }
        } else {
            Log.e(TAG, "Can't process the bitmap for webclip.");
            Toast.makeText(getActivity(), R.string.Error, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sets a bold "Cancel" on the right, hides the left side and titles the bar with the web
     * string; isTop has no effect on the result.
     */
    @Override
    public ActionBarCallback provideActionBar(boolean isTop) {

        return new ActionBarCallback() {

            @Override
            public void attachActionBar(ActionBarView actionBarView) {
                String title = getString(R.string.web);
                actionBarView.setRightTextBold(R.string.Cancel);
                actionBarView.hideLeft();
                actionBarView.setTitle(title);
            }

        };
    }

    /**
     * Returns null when there are no arguments or no "action_type" key, as with launch(), so those
     * screens always go through the presenter.
     */
    private String getActionType() {
        return super.getArguments() == null ? null: super.getArguments().getString("action_type");
    }

    /**
     * A null intent gives RESULT_CANCELED; both callers here pass a new intent, so they finish
     * with RESULT_OK.
     */
    private void finishWithResult(Intent intent) {
        UiUtils2.setResultAndFinishNoTransition(getActivity()
                , intent == null
                        ? Activity.RESULT_CANCELED
                        : Activity.RESULT_OK, intent);
    }
}
