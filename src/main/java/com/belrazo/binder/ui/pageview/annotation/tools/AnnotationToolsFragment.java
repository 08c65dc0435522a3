/*
 * Screen that lists the annotation tools, each with an on/off switch, and saves the chosen set on
 * Done. onCreate builds the presenter and binds it to the tool store. onViewCreated creates the
 * adapter and attaches this view, which makes the presenter load the tools and pass them to
 * showTools. Tapping a row flips the active flag on the tool object itself and redraws the list.
 * Nothing is stored until saveSelection passes the active tools to the presenter and closes the
 * activity. On teardown the view is detached before the presenter is destroyed and dropped.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

public class AnnotationToolsFragment extends BaseSupportFragment implements View.OnClickListener,
        ActionBarProvider, AnnotationToolsView {

    /**
     * Created in onCreate and set to null in onDestroy, so the null checks guard calls made after
     * destruction.
     */
    private AnnotationToolsPresenter presenter;

    protected ToolsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new AnnotationToolsPresenterImpl();
        presenter.bindModel(getContext());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only this id saves; other clicks are ignored.
        if (id == R.id.btn_right_text) {
            saveSelection();
        }
    }

    /**
     * Collects only the tools whose active flag is set, in list order, skipping null items. The
     * activity is finished even when no presenter is left to save.
     */
    private void saveSelection () {

        List<AnnotationTool> tools = new ArrayList<>();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            AnnotationTool tool = adapter.getItem(i);
            if (tool != null && tool.isActive()) {
                tools.add(tool);
            }
        }

        if (presenter != null) {
            presenter.saveTools(tools);
        }
        UiUtils2.finishWithTransition(getActivity());
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        ActionBarCallback cb = new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Annotation_Tools);
                actionbar.hideLeft();
                actionbar.setRightText(R.string.Done);
            }
        };
        return cb;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_tools, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before attachView, because attaching loads the tools straight
        // into showTools, which does nothing without an adapter.
        createAdapter();
        super.getListView().setAdapter(adapter);

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the presenter's view reference before the view hierarchy is torn down.
        if (presenter != null) {
            presenter.detachView();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void showTools(List<AnnotationTool> tools) {
        if (adapter != null) {
            if (tools != null && !tools.isEmpty()) {
                adapter.addAll(tools);
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (adapter != null) {
            AnnotationTool tool = adapter.getItem(position);
            if (tool != null) {
                boolean oldValue = tool.isActive();
                tool.setActive(!oldValue);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called from onViewCreated before the presenter is attached.
     */
    protected void createAdapter() {
        adapter = new ToolsAdapter(getActivity());
    }

    private static class ToolsAdapter extends ObjectListAdapter<AnnotationTool> {

        public ToolsAdapter(Context context) {
            super(context);
        }

        /**
         * Uses the tool id as the row id, so row ids follow tools rather than positions.
         */
        @Override
        public long getItemId(int position) {
            AnnotationTool item = super.getItem(position);
            return item.getToolId();
        }

        @Override
        protected void bindView(View convertView, Context context, int position) {
            ToolViewHolder holder = (ToolViewHolder)convertView.getTag();
            AnnotationTool item = super.getItem(position);
            holder.bind(item);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int layout) {
            // The layout parameter is not used; every row inflates row_app.
            View itemView = LayoutInflater.from(context).inflate(R.layout.row_app, null);
            ToolViewHolder holder = new ToolViewHolder(itemView);
            itemView.setTag(holder);
            return itemView;
        }

        private static class ToolViewHolder {
            public ImageView iconView;
            public TextView labelView;
            public SwitchCompat toggleView;

            public ToolViewHolder(View itemView) {
                iconView = (ImageView)itemView.findViewById(R.id.icon);
                labelView = (TextView)itemView.findViewById(R.id.text);
                toggleView = (SwitchCompat)itemView.findViewById(R.id.switch_app_state);
            }

            /**
             * Fills a reused row. The switch always mirrors the active flag, so a recycled row
             * never keeps a stale toggle state.
             */
            public void bind(AnnotationTool item) {
                int toolId = item.getToolId();
                // Tool ids map to their icon and label
                switch (toolId) {
                    case 0:
                        iconView.setImageResource(R.drawable.draw_more);
                        labelView.setText(R.string.Pen);
                        break;
                    case 1:
                        iconView.setImageResource(R.drawable.text_more);
                        labelView.setText(R.string.Text);
                        break;
                    case 2:
                        iconView.setImageResource(R.drawable.rectangle_more);
                        labelView.setText(R.string.Rectangle);
                        break;
                    case 3:
                        iconView.setImageResource(R.drawable.arrow_more);
                        labelView.setText(R.string.Arrow);
                        break;
                    case 4:
                        iconView.setImageResource(R.drawable.eraser_more);
                        labelView.setText(R.string.Eraser);
                        break;
                    case 5:
                        iconView.setImageResource(R.drawable.highlight_pen_more);
                        labelView.setText(R.string.Highlight_Pen);
                        break;
                    case 6:
                        iconView.setImageResource(R.drawable.speech_bubble_more);
                        labelView.setText(R.string.Speech_Bubbles);
                        break;
                    case 7:
                        iconView.setImageResource(R.drawable.picture_more);
                        labelView.setText(R.string.Image);
                        break;
                    case 8:
                        iconView.setImageResource(R.drawable.oval_more);
                        labelView.setText(R.string.Oval);
                        break;
                    case 9:
                        iconView.setImageResource(R.drawable.line_more);
                        labelView.setText(R.string.Line);
                        break;
                    case 10:
                        iconView.setImageResource(R.drawable.select_more);
                        labelView.setText(R.string.Select_Tool);
                        break;
                    // Ids outside 0 to 10 land here.
                    default:
                        iconView.setImageResource(0);
                        labelView.setText(0);
                        break;
                }

                toggleView.setChecked(item.isActive());
            }
        }
    }
}
