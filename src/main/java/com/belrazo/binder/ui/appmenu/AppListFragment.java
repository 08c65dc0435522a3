/*
 * Settings screen that lists the add-page options with one switch per row, so the user can turn
 * each on or off. onCreate builds an AppListPresenterImpl from the REQUEST_FROM argument, and
 * onViewCreated creates the adapter and only then attaches the presenter, which fills it through
 * showItems. Row taps flip the enabled flag directly on the adapter's StatusItem objects. The
 * right action bar text hands the enabled items to saveEntries and then finishes the activity.
 * onDestroyView detaches the presenter, and onDestroy destroys it and drops the reference.
 */
package com.belrazo.binder.ui.appmenu;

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
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.MainComponentProvider;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.contacts2.ContactTabs;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.StatusItem;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide the setting for add page options, user can enable/disable
 * item in the list.
 */
public class AppListFragment extends BaseSupportFragment implements View.OnClickListener, ActionBarProvider, AppListView {

    /**
     * Created in onViewCreated; holds the StatusItem objects whose flags row taps change and the
     * Done click reads.
     */
    private AppListAdapter adapter;
    /**
     * Null after onDestroy, and every use checks for that.
     */
    private AppListPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null, so the fragment has to be created with arguments; a
        // missing REQUEST_FROM just passes null on as the request source.
        String uploadFrom = super.getArguments().getString("REQUEST_FROM");
        this.presenter = new AppListPresenterImpl(BinderAppDelegate.getAppContext(), uploadFrom);
        // Binds the push factory, whose file import provider supplies the extension items.
        this.presenter.bindModel(BinderAppDelegate.getInstance().getPushFactory());
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Only the right text button is handled.
        if (vid == R.id.btn_right_text) {
            // Collects rows whose switch is on, in adapter order, which becomes the order
            // saveEntries writes them in.
            List<StatusItem> activeEntries = new ArrayList<>();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                StatusItem item = adapter.getItem(i);
                if (item != null && item.isEnabled()) {
                    activeEntries.add(item);
                }
            }
            if(presenter != null) {
                presenter.saveEntries(activeEntries);
            }
            // Finishes even when the presenter is already gone, in which case nothing is saved.
            UiUtils2.finishWithTransition(getActivity());
        }
    }

    @Override
    public void showItems(List<StatusItem> entries) {
        // A null or empty list leaves the adapter as it is.
        if (entries != null && !entries.isEmpty()) {
            adapter.addAll(entries);
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        // isRootView is ignored; the bar always shows the title, no left button and a Done text on
        // the right.
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Repositories);
                actionbar.hideLeft();
                actionbar.setRightText(R.string.Done);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is the base class field, set before it is returned.
        contentView = inflater.inflate(R.layout.fragment_repositories, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before attachView, because the presenter calls showItems from
        // inside that call.
        adapter = new AppListAdapter(getActivity());
        super.getListView().setAdapter(adapter);
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.destroy();
            // Nulling the presenter makes the null checks in onClick and onViewCreated skip it
            // afterwards.
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView list, View v, int position, long id) {
        if(adapter != null) {
            StatusItem item = adapter.getItem(position);
            if(item != null) {
                // Toggles the flag on the shared StatusItem so the next Done click sees it;
                // notifyDataSetChanged redraws the switch.
                boolean active = item.isEnabled();
                item.setEnabled(!active);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adapter over StatusItem rows that uses each status id as the row id.
     */
    private static class AppListAdapter extends ObjectListAdapter<StatusItem> {

        public AppListAdapter(Context context) {
            super(context);
        }

        @Override
        public long getItemId(int position) {
            StatusItem cell = super.getItem(position);
            return cell.getStatusId();
        }

        @Override
        protected void bindView(View convertView, Context context, int position) {
            // Relies on newView having stored an AppRowHolder as the view's tag.
            AppRowHolder holder = (AppRowHolder) convertView.getTag();
            final StatusItem item = super.getItem(position);
            holder.bind(item);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row root's own layout parameters are not applied.
            View convertView = LayoutInflater.from(context).inflate(R.layout.row_app, null);
            AppRowHolder holder = new AppRowHolder(convertView);
            convertView.setTag(holder);
            return convertView;
        }

        /**
         * Caches the row's icon, label and switch lookups so binding does no view searches.
         */
        private static class AppRowHolder {
            public ImageView iconView;
            public TextView labelView;
            public SwitchCompat switchView;
            public AppRowHolder(View itemView) {
                iconView = (ImageView) itemView.findViewById(R.id.icon);
                labelView = (TextView) itemView.findViewById(R.id.text);
                switchView = (SwitchCompat) itemView.findViewById(R.id.switch_app_state);
            }

            public void bind(final StatusItem item) {
                // Ids 0 to 9 have built-in icons and labels; any other id is resolved through the
                // file import provider.
                int id = item.getStatusId();
                switch (id) {
                    case 0:
                        iconView.setImageResource(R.drawable.menu_add_gallery);
                        labelView.setText(R.string.Gallery);
                        break;

                    case 1:
                        iconView.setImageResource(R.drawable.menu_add_photo);
                        labelView.setText(R.string.Camera);
                        break;

                    case 2:
                        iconView.setImageResource(R.drawable.menu_add_local_sd);
                        labelView.setText(R.string.Local);
                        break;

                    case 3:
                        iconView.setImageResource(R.drawable.menu_add_newpage);
                        labelView.setText(R.string.Whiteboard);
                        break;

                    case 4:
                        iconView.setImageResource(R.drawable.menu_add_note);
                        labelView.setText(R.string.Note);
                        break;

                    case 5:
                        iconView.setImageResource(R.drawable.menu_add_todo);
                        labelView.setText(R.string.To_Do_);
                        break;

                    case 6:
                        iconView.setImageResource(R.drawable.menu_add_location);
                        labelView.setText(R.string.Location);
                        break;

                    case 7:
                        iconView.setImageResource(R.drawable.menu_add_browser);
                        labelView.setText(R.string.web);
                        break;

                    case 8:
                        iconView.setImageResource(R.drawable.menu_add_desktop);
                        labelView.setText(R.string.Remote);
                        break;

                    case 9:
                        iconView.setImageResource(R.drawable.menu_add_binderpage);
                        labelView.setText(R.string.Binder);
                        break;

                    default:
                        boolean handled = false;
                        MainComponentProvider appFactory = BinderAppDelegate.getInstance().getPushFactory();
                        if (appFactory != null) {
                            ContactTabs provider = appFactory.getFileImportProvider();
                            if (provider != null) {
                                // A 0 from getIconResId or getLabelResId leaves the row unhandled.
                                int iconResId = provider.getIconResId(item);
                                int labelResId = provider.getLabelResId(item);
                                if (iconResId != 0 && labelResId != 0) {
                                    iconView.setImageResource(iconResId);
                                    labelView.setText(labelResId);
                                    handled = true;
                                }
                            }
                        }
                        // Unresolved rows are cleared so a reused view shows no stale icon or
                        // label.
                        if (!handled) {
                            iconView.setImageResource(0);
                            labelView.setText(null);
                        }
                        break;
                }
                // Runs for every id, so the switch mirrors the item's flag in all cases.
                switchView.setChecked(item.isEnabled());
            }
        }
    }
}
