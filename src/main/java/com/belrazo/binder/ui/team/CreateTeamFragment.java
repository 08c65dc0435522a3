/*
 * Collects a new team's name and passes it on to the next screen. The action bar's Next button is
 * hidden until the name field holds non-blank text. The fragment keeps the action bar it is handed
 * in provideActionBar so the text watcher and onResume can toggle that button. Cancel hides the
 * keyboard and either finishes the activity or pops the fragment, while Next sends the trimmed
 * name onward. The fragment stays registered on the event bus from onCreate to onDestroy, and a
 * TaggedRequest with id 143 finishes its activity.
 */
package com.belrazo.binder.ui.team;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.squareup.otto.Subscribe;

public class CreateTeamFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider {

    /**
     * Set in onViewCreated, so it is null before the view exists; onNextClicked and the delayed
     * keyboard runnable check for that.
     */
    private EditText topicEditText;
    /**
     * Assigned only when the host calls attachActionBar, so it can still be null when text changes
     * or onResume runs; both paths check it.
     */
    private ActionBarView actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; without it processEvent never receives the
        // finish event.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_team, container, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            onCancelClicked();
        } else if (R.id.btn_right_text == id) {
            onNextClicked();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topicEditText = (EditText) view.findViewById(R.id.et_topic);
        // The keyboard is shown half a second after the view is created, and only if the field
        // still exists then.
        topicEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (topicEditText != null) {
                    UiUtils.showKeyboard(getActivity(), topicEditText);
                }
            }
        }, 500);
        topicEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (actionBar != null) {
                    // Whitespace-only text counts as empty, so typing "   " keeps Next hidden
                    // while " a" shows it.
                    if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s.toString().trim())) {
                        actionBar.hideRight();
                    } else {
                        actionBar.setRightTextBold(R.string.Next);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onResume() {
        // Restores the Next button after resume, since attachActionBar hides it; this check does
        // not trim, but onNextClicked still rejects a blank name.
        if (null != actionBar && !TextUtils.isEmpty(topicEditText.getText().toString())) {
            actionBar.setRightTextBold(R.string.Next);
        }
        super.onResume();
    }

    public static void start(Context context) {
        // Opens the activity class that Navigator returns for 8, naming this fragment's class and
        // passing no arguments.
        UiUtils2.startActivityWithFragmentName(context, Navigator.getActivityClass(8), CreateTeamFragment.class.getName(), null);
    }

    @Override
    public ActionBarCallback provideActionBar(final boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionBar = actionbar;
                actionbar.setTitle(R.string.Create_Team);
                // A root screen gets a Cancel label and a pushed screen gets Back; both reach
                // onCancelClicked through onClick.
                if (isRootView) {
                    actionbar.setLeftText(R.string.Cancel);
                } else {
                    actionbar.setLeftBackText(R.string.Back);
                }
                // Next starts hidden and appears only once the text watcher sees a non-blank name.
                actionbar.hideRight();
            }
        };
    }

    private void onCancelClicked() {
        Activity parent = getActivity();
        // Nothing happens when the host is not a BaseActivity, not even hiding the keyboard.
        if (parent instanceof BaseActivity) {
            UiUtils2.hideSoftKeyboard(BinderAppDelegate.getAppContext(), topicEditText);
            // A root screen has nothing to pop, so the whole activity finishes; otherwise only
            // this fragment is popped.
            if (((BaseActivity) parent).isRootScreen()) {
                UiUtils2.finishWithTransition(getActivity());
            } else {
                UiUtils2.popFragment(parent);
            }
        }
    }

    private void onNextClicked() {
        if (null == topicEditText) {
            return;
        }
        String topic = topicEditText.getText().toString();
        // Blank input only returns focus to the field; no message is shown.
        if (TextUtils.isEmpty(topic) || topic.trim().length() == 0) {
            topicEditText.requestFocus();
        } else {
            UiUtils2.hideSoftKeyboard(BinderAppDelegate.getAppContext(), topicEditText);
            Bundle args = new Bundle();
            args.putInt("invite_type", 13);
            // The name is trimmed before it is sent, so "  Sales " goes on as "Sales".
            args.putString("team_name", topic.trim());
            UiUtils2.startActivityWithBack(getActivity(), Navigator.getActivityClass(3), null, args, true);
        }
    }

    @Subscribe
    public void processEvent(TaggedRequest event) {
        int id = event.getId();
        switch (id) {
            // Event 143 closes the screen; every other id is ignored.
            case 143:
                UiUtils2.finishWithTransition(getActivity());
                break;
            default:
                break;
        }
    }

}
