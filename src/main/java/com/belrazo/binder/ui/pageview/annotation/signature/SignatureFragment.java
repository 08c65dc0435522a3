/*
 * Lets the user draw a signature, or initials when the fragment arguments set
 * "KEY_IS_INITIAL_EDIT", and hands the resulting image path back to the calling activity as its
 * result. After the views are inflated, onViewCreated attaches a SignaturePresenter and binds it
 * to the chosen mode. showSignatureFile then flips the screen between a stored image and the
 * drawing surface. Touches are forwarded to the SignatureView as begin, move and end stroke calls.
 * On Done, a newly saved drawing is sent to the presenter and returned; otherwise the cached path
 * is returned, or, after Clear, the stored item is deleted and an empty path is returned.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature.SignatureView;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.io.File;

/**
 * Fragment for drawing and saving a signature or initials.
 */
public class SignatureFragment extends PresenterFragment<SignatureActions> implements
        View.OnClickListener, View.OnTouchListener, ActionBarProvider,
        ColorPenPanel.PenPanelListener, SignatureView2 {

    private static final String TAG = SignatureFragment.class.getSimpleName();

    private View rootView;
    private TextView statusText;
    private ImageView signatureImage;
    private SignatureView signatureView;
    private ColorPenPanel colorPanel;
    private ViewFlipper flipper;

    private int penColor = ColorPenPanel.PRESET_COLORS[0];
    /**
     * Pen size in use, 12 by default. It is kept here so showDrawingView can reapply the size last
     * picked in the panel each time it re-initialises the drawing view.
     */
    private int strokeWidth = 12;
    /**
     * Set once in onCreate. It picks initials or signature for the title, the presenter calls and
     * the settings path returned.
     */
    private boolean initialEdit = false;

    /**
     * Set by the Clear button. When nothing new was saved, saveSignature then deletes the stored
     * item instead of returning the cached path.
     */
    private boolean cleared = false;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // A missing arguments bundle or a missing key both leave the fragment in signature mode.
        if (getArguments() != null && getArguments()
                .getBoolean("KEY_IS_INITIAL_EDIT", false))
            initialEdit = true;

        // The presenter is created here but is attached to this view only in onViewCreated, after
        // the views it drives exist.
        presenter = new SignaturePresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_signature, container, false);
        rootView.findViewById(R.id.btn_reset).setOnClickListener(this);

        flipper = (ViewFlipper)rootView.findViewById(R.id.signature_flipper);
        signatureImage = (ImageView) rootView.findViewById(R.id.iv_signature);

        statusText = (TextView) rootView.findViewById(R.id.tv_sign_here);
        signatureView = (SignatureView) rootView.findViewById(R.id.mxv_draw);
        // The fragment handles the touches itself so it can hide the "sign here" hint on the first
        // touch before passing the stroke on.
        signatureView.setOnTouchListener(this);

        colorPanel = (ColorPenPanel) rootView.findViewById(R.id.mx_colorpanel);
        colorPanel.setOnPanelListener(this);
        colorPanel.setStrokeWidth(strokeWidth);

        // If the drawing view already holds points, the hint would overlap them, so it starts
        // hidden.
        if (!signatureView.getAllPoints().isEmpty()) {
            statusText.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.btn_reset).setOnClickListener(this);
        rootView.findViewById(R.id.btn_clear).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // attachView comes before bindModel so that a view is in place by the time the model for
        // this mode is bound.
        presenter.attachView(this);
        presenter.bindModel(initialEdit);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;
        // Only down, move and up are forwarded; any other action, such as cancel, returns false.
        // The returned value is the SignatureView's answer on whether it consumed the event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                statusText.setVisibility(View.GONE);
                ret = signatureView.beginStroke(event);
                break;
            case MotionEvent.ACTION_MOVE:
                ret = signatureView.moveStroke(event);
                break;
            case MotionEvent.ACTION_UP:
                ret = signatureView.endStroke(event);
                break;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left text button finishes without setting a result. The right text button goes
        // through saveSignature.
        if (id == R.id.btn_left_text) {
            finishActivity();
        } else if (id == R.id.btn_right_text) {
            saveSignature();
        } else if (id == R.id.btn_reset) {
            // Reset wipes the strokes and shows the hint again. It leaves cleared unchanged, so a
            // stored item is not deleted on Done.
            if (signatureView != null)
                signatureView.clear();
            statusText.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_clear) {
            // Clear marks the stored item for deletion and re-initialises the drawing surface,
            // which also switches the flipper away from a shown image.
            cleared = true;
            signatureView.clear();
            showDrawingView();
        }
    }

    protected void finishActivity() {
        getActivity().finish();
    }

    protected void saveSignature() {
        // Three outcomes are possible. A successful save returns the new file; otherwise the
        // cached path is returned if Clear was not used; otherwise the stored item is deleted. If
        // the saved path is empty or no file exists there, the activity still finishes, but this
        // branch sets no result.
        if (signatureView.saveToFile()) {
            String filePath = signatureView.getSignatureImageFile();
            if (!TextUtils.isEmpty(filePath)) {
                File f = new File(filePath);
                boolean ret = f.isFile() && f.exists();
                if(ret) {
                    if(initialEdit)
                        presenter.updateInitials(filePath);
                    else
                        presenter.updateSignature(filePath);

                    // Return to parent
                    Intent intent = new Intent();
                    intent.putExtra("KEY_SIGN_FILE_PATH", filePath);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
            }
            finishActivity();
        } else {
            Intent intent = new Intent();
            // return the locally cached path as result
            if(!cleared) {
                String path;
                if (initialEdit) {
                    path = AnnotationSettings.getInstance().getMyInitialPath();
                } else {
                    path = AnnotationSettings.getInstance().getMySignaturePath();
                }

                intent.putExtra("KEY_SIGN_FILE_PATH", path);
                getActivity().setResult(Activity.RESULT_OK, intent);
                finishActivity();

            } else {

                // After Clear, the activity finishes only once the presenter reports completion.
                // On error the callback does nothing, so the screen stays open.
                AsyncCallbacks.Callback<Void> callback = new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        onSucceeded(response);
                    }

                    public void onSucceeded(Void aVoid) {
                        // An empty path tells the caller that the signature or initials were
                        // removed.
                        intent.putExtra("KEY_SIGN_FILE_PATH", "");
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        finishActivity();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                };

                if(initialEdit)
                    presenter.deleteInitials(callback);
                else
                    presenter.deleteSignature(callback);
            }
        }
    }

    @Override
    public void onColorSelected(int newColor) {
        if(signatureView != null) {
        }
    }

    @Override
    public void onPenSizeChanged(int newSize) {
        // The width is stored as well as applied, so a later showDrawingView keeps the pen size.
        this.strokeWidth = newSize;
        if(signatureView != null)
            signatureView.setStrokeWidth(newSize);
    }

    @Override
    public ActionBarCallback provideActionBar(boolean rootView) {
        // The rootView argument is not used; the callback sets up the same title and buttons
        // either way.
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                setupActionBar(actionbar);
            }
        };
    }

    protected void setupActionBar(ActionBarView actionbar) {
        if(initialEdit)
            actionbar.setTitle(R.string.Initials);
        else
            actionbar.setTitle(R.string.Signature);

        actionbar.setLeftText(R.string.Cancel);
        actionbar.setRightTextBold(R.string.Done);
    }

    private void showSignatureImage(String path) {
        // Child 0 of the flipper holds the stored image and child 1 holds the drawing surface.
        flipper.setDisplayedChild(0);
        signatureImage.setImageURI(Uri.parse(path));
    }

    private void showDrawingView() {
        // Each call resets the pen to the stored width and black ink. It then re-inits the view
        // with the user's temp folder, user id and mode.
        flipper.setDisplayedChild(1);
        signatureView.setStrokeWidth(strokeWidth);
        signatureView.setStrokeColor(Color.BLACK);
        signatureView.init(BinderAppDelegate.getUserTmpFolder(),
                                    SdkProvider.getInstance().getUserId(), initialEdit);
    }

    @Override
    public void showSignatureFile(String path) {
        // A null path means nothing is stored, so the user goes straight to drawing.
        if(path == null) {
            showDrawingView();
        } else {
            showSignatureImage(path);
        }
    }
}
