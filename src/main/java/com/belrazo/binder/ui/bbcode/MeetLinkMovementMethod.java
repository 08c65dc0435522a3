/*
 * Handles touches on links in a TextView. A press over a clickable span selects that span's text.
 * On release, a URLSpan whose URL BinderUiUtils.isMeetLink accepts goes to the meet-join flow;
 * otherwise, with the embedded-browser flag on, it opens the in-app web browser, and anything left
 * falls back to the span's own onClick. The meet flow queries the meet by the URL's last path
 * segment, asks for confirmation if the meet is available, then joins it and opens the live meet
 * or shows a failure message.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.util.Log;

public class MeetLinkMovementMethod extends LinkMovementMethod {
    private static final String TAG = MeetLinkMovementMethod.class.getSimpleName();

    /**
     * One shared instance, created on the first getInstance call and reused after that; the class
     * holds no other state.
     */
    private static MeetLinkMovementMethod instance;
    public static MeetLinkMovementMethod getInstance() {
        if (instance == null)
            instance = new MeetLinkMovementMethod();
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        // getAction is compared unmasked, so only the plain ACTION_DOWN and ACTION_UP values take
        // the link path.
        int action = event.getAction();
        boolean result = false;

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll. Example: a tap at x=120 with 20 px left padding and scrollX 30 gives x=130.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    boolean processed = false;
                    if (link[0] instanceof URLSpan) {
                        String url = ((URLSpan) link[0]).getURL();
                        // Meet links are checked first, so they never reach the web browser or the
                        // span's own onClick.
                        if (BinderUiUtils.isMeetLink(url)) {
                            processed = true;
                            clickOnMeetLink(widget.getContext(), url);
                        } else if (FeatureFlags.getInstance().isEnabled(R.bool.enable_embedded_web_browser)) {
                            processed = true;
                            Navigator.navigateToWebBrowser(BinderAppDelegate.getAppContext(), url);
                        }
                    }

                    // Non-URL spans, and URL spans when the browser flag is off, use the span's
                    // own click handling.
                    if (!processed) {
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                result = true;
            } else {
                // Off a link, the selection is cleared and Touch still receives the event, but
                // false is returned, so the event is reported as not consumed.
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);
                result = false;
            }

        } else {
            // Moves, cancels and other actions go to Touch, whose result is returned, so scrolling
            // keeps working.
            result = Touch.onTouchEvent(widget, buffer, event);
        }

        return result;
    }


    /**
     * Stops with only a log line when context is null or the URL is empty, and silently when the
     * URL has no last path segment.
     */
    private void clickOnMeetLink(Context context, String url) {
        if (context == null) {
            Log.w(TAG, "clickOnMeetLink(), no context!");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "clickOnMeetLink(), url is empty!");
            return;
        }

        Uri targetUri = Uri.parse(url);
        if (targetUri == null)
            return;

        // For a path ending in "/meet/123", the meet id is "123".
        final String strMeetId = targetUri.getLastPathSegment();
        Log.d(TAG, "onTouchEvent(), strMeetId={}", strMeetId);
        if (!TextUtils.isEmpty(strMeetId)) {
            UserBinderManager userBinderManager = new UserBinderManager();
            userBinderManager.queryMeet(strMeetId, new AsyncCallbacks.Callback(){

                @Override
                public void onCompleted(Object o) {
                    onMeetResponse((Userboard) o);
                }

                // A failed query produces no dialog, log or other action.
                @Override
                public void onError(int errorCode, String message) {

                }

                public void onMeetResponse(Userboard userboard) {
                    boolean canJoinMeet = BinderUiUtils.isMeetAvailable(userboard);
                    if (canJoinMeet) {
                        // The dialog uses the application context, while the progress indicator
                        // and navigation below use the tapped view's context.
                        MXAlertDialog.showConfirm(
                                BinderAppDelegate.getAppContext(),
                                BinderAppDelegate.getString(R.string.Join_Meet),
                                BinderAppDelegate.getString(R.string.do_you_want_to_join_this_meet),
                                R.string.Join,
                                new MXAlertDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        ProgressHelper.show(context, BinderAppDelegate.getString(R.string.Joining));
                                        // ProgressHelper.dismiss2 runs on both outcomes, so the
                                        // progress shown above closes whether the join succeeds or
                                        // fails.
                                        MeetManager.getInstance().joinMeet(strMeetId, new MeetManager.MeetJoinCallback() {
                                            @Override
                                            public void onMeetJoined(String meetId) {
                                                Log.i(TAG, "onMeetJoined(), meetId={}", meetId);
                                                ProgressHelper.dismiss2();
                                                Navigator.navigateToLiveMeet(context, null);
                                            }

                                            @Override
                                            public void onMeetJoinFailed(int errCode, String errMsg) {
                                                Log.w(TAG, "onMeetJoinFailed(), errCode={}, errMsg={}", errCode, errMsg);
                                                ProgressHelper.dismiss2();
                                                MXAlertDialog.showMessageWithPositive(BinderAppDelegate.getAppContext(),
                                                        BinderAppDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again), R.string.OK, null);
                                            }
                                        }, null);

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }
                        );
                    } else {
                        // When the meet cannot be joined, this debug log is the only effect.
                        Log.d(TAG, "Can not join meet.");
                    }
                }
            });
        }
    }
}
