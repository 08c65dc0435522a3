// Stand-in for the ActionSheet fork (com.baoyz.actionsheet, not served): a bottom sheet of ActionItem buttons and a cancel button, shown over the activity.
package com.baoyz.actionsheet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.londatiga.android.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class ActionSheet extends Fragment {
    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_ITEM_IDS = "item_ids";
    private static final String ARG_ITEM_TITLES = "item_titles";
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        /** id is the action id of the ActionItem that was tapped. */
        void onOtherButtonClick(ActionSheet actionSheet, int id);
    }

    private ActionSheetListener listener;
    private View overlay;
    private boolean dismissed = true;
    private boolean isCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dismissed = false;
        Context context = inflater.getContext();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.argb(0x88, 0, 0, 0));
        root.setClickable(true);
        if (args.getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, true)) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCancel = true;
                    dismiss();
                }
            });
        }

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        int[] ids = args.getIntArray(ARG_ITEM_IDS);
        int[] titles = args.getIntArray(ARG_ITEM_TITLES);
        if (ids != null && titles != null) {
            for (int i = 0; i < ids.length; i++) {
                final int id = ids[i];
                Button button = new Button(context);
                button.setText(titles[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isCancel = false;
                        dismiss();
                        if (listener != null) {
                            listener.onOtherButtonClick(ActionSheet.this, id);
                        }
                    }
                });
                panel.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        Button cancel = new Button(context);
        cancel.setText(args.getString(ARG_CANCEL_TITLE, context.getString(android.R.string.cancel)));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancel = true;
                dismiss();
            }
        });
        panel.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        overlay = root;
        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(overlay);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
        super.onDestroyView();
    }

    public static class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private String cancelButtonTitle;
        private List<ActionItem> items = new ArrayList<>();
        private String tag = "actionSheet";
        private boolean cancelableOnTouchOutside = true;
        private ActionSheetListener listener;

        Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            this.cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonItems(List<ActionItem> items) {
            this.items = items != null ? items : new ArrayList<ActionItem>();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public ActionSheet show() {
            Bundle args = new Bundle();
            int[] ids = new int[items.size()];
            int[] titles = new int[items.size()];
            for (int i = 0; i < items.size(); i++) {
                ids[i] = items.get(i).getActionId();
                titles[i] = items.get(i).getTitleResId();
            }
            args.putIntArray(ARG_ITEM_IDS, ids);
            args.putIntArray(ARG_ITEM_TITLES, titles);
            args.putString(ARG_CANCEL_TITLE, cancelButtonTitle != null ? cancelButtonTitle : context.getString(android.R.string.cancel));
            args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, cancelableOnTouchOutside);
            ActionSheet sheet = (ActionSheet) Fragment.instantiate(context, ActionSheet.class.getName(), args);
            sheet.listener = listener;
            fragmentManager.beginTransaction().add(sheet, tag).commitAllowingStateLoss();
            return sheet;
        }
    }
}
