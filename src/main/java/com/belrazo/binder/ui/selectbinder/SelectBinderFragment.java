/*
 * Lists the user's binders, lets the user filter them by title, and opens a follow-up picker for
 * the chosen binder. onCreate builds the adapter and a BinderSelectPresenterImpl and calls
 * bindModel. onViewCreated wires the search box and scroll state and then attaches the view, which
 * triggers the first load; onActivityCreated loads once more. showBinders fills and sorts the
 * adapter. A tap passes the binder and the fragment arguments to a folder, page or file fragment
 * chosen by argument flags. A dialog tagged "create_binder_dlg" creates a binder, which is then
 * selected the same way.
 */
package com.belrazo.binder.ui.selectbinder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterSupportFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.filelist.SelectFilesFragment;
import com.belrazo.binder.ui.filelist.SelectPageFragment;
import com.belrazo.binder.ui.filelist2.SelectFolderFragment;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.Iterator;

import org.parceler.Parcels;

/**
 * Fragment used to list all the binder for select.
 */
public class SelectBinderFragment extends PresenterSupportFragment<BinderSelectPresenter> implements View.OnClickListener, View.OnFocusChangeListener, ActionBarProvider, BinderSelectView {
    private static final String TAG = "select_binder_fragment";

    /**
     * Looked up in onViewCreated.
     */
    protected LinearLayout customContainer;
    private ClearableEditText searchEditText;

    protected BinderListAdapter adapter;

    /**
     * Board id read from the "sourceBoardId" argument; it drives both pinning in the adapter and
     * optional removal in showBinders.
     */
    private String sourceBoardId = null;
    /**
     * Rebuilt from the "UserBinderVO" argument; when present, its name pre-fills the create
     * dialog.
     */
    private Userboard sourceBinder = null;

    /**
     * Created in onCreate and released in onDestroy; subclasses use it to post actions.
     */
    protected BinderSelectPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both source fields are read here, before the adapter is built, because setSourceBinderId
        // below needs the id.
        this.sourceBoardId = getSourceBoardId();
        this.sourceBinder = getSourceBinder();
        adapter = new BinderListAdapter(getActivity()) {
            @Override
            protected void bindView(View view, Context context, int position) {
                Userboard binder = (Userboard) super.getItem(position);
                // The title is forced to non-null, and its colour reflects access: black for
                // access type 200 and above, the muted colour otherwise.
                if (binder != null) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    String name = BinderUiUtils.getUserBinderTitle(binder);
                    if (TextUtils.isEmpty(name)) {
                        name = "";
                    }

                    holder.titleView.setText(name);
                    holder.titleView.setTextColor(BinderAppDelegate.getColor(hasEnoughAccess(binder) ? android.R.color.black : R.color.mxCommon5));
                    holder.coverView.setBinder(binder);

                    // The accessory arrow follows isBinderSelectable, so subclasses that override
                    // it change the arrow too.
                    holder.accessoryView.setVisibility(isBinderSelectable(binder) ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            protected View newView(Context context, int position, ViewGroup parent, int viewType) {
                // Inflated without a parent; the holder is stored as the tag so bindView can reuse
                // the child lookups.
                View convertView = LayoutInflater.from(context).inflate(R.layout.item_select_binder, null);

                ViewHolder holder = new ViewHolder();
                holder.coverView = (BinderCoverContainer) convertView.findViewById(R.id.layout_cover);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.accessoryView = (ImageView) convertView.findViewById(R.id.accessory);

                convertView.setTag(holder);
                // Tracked against this adapter so onDestroy can recycle every row it created
                // through recycleTrackedViews.
                ViewRecycler.trackView(this, convertView);
                return convertView;
            }
        };
        adapter.setSourceBinderId(sourceBoardId);

        super.setListAdapter(adapter);

        presenter = new BinderSelectPresenterImpl();
        // bindModel must run before attachView in onViewCreated, because the first load needs the
        // API it creates.
        presenter.bindModel(null);
    }

    /**
     * Subclasses override this to change both the row arrow and whether tapping proceeds.
     */
    protected boolean isBinderSelectable(Userboard binder) {
        return hasEnoughAccess(binder);
    }

    protected boolean hasEnoughAccess(Userboard binder) {
        // A null binder, or an access type below 200, counts as not enough access.
        return binder != null && binder.getAccessType() >= 200;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views are recycled before adapter is nulled; callbacks that arrive later then see a null
        // adapter and return early.
        ViewRecycler.recycleTrackedViews(adapter);
        adapter = null;
        // This presenter field is the fragment's own, so PresenterSupportFragment does not release
        // it.
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_select_binder, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchEditText = (ClearableEditText) view.findViewById(R.id.et_search);
        searchEditText.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextChanged(String s) {
                if (adapter != null) {
                    // Setting the prefix first matters, because the filter reads filterPrefix, not
                    // the text passed to it. Clearing the text also hides the keyboard.
                    adapter.setFilterPrefix(s);
                    adapter.refreshFilter();
                    if (TextUtils.isEmpty(s)) {
                        UiUtils2.hideSoftKeyboard(getActivity(), searchEditText);
                    }
                }
            }

            @Override
            public void onClear() {

            }
        });

        searchEditText.setOnFocusChangeListener(this);
        customContainer = (LinearLayout) view.findViewById(R.id.custom);
        super.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                lastScrollState = scrollState;
                if (adapter != null) {
                    // The adapter is marked scrolling while the list moves. On idle the data set
                    // is refreshed so visible rows are bound again.
                    if (lastScrollState == SCROLL_STATE_IDLE) {
                        adapter.setScrolling(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setScrolling(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        // Attaching last means the list and search box exist before the presenter shows progress
        // and starts loading. onActivityCreated then requests a second load.
        presenter.attachView(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshBinders();
    }

    protected void refreshBinders() {
        if (presenter != null) {
            presenter.loadBinders();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Position is checked against the adapter count before getItem is called.
        if (position > getListAdapter().getCount())
            return;

        UiUtils.hideKeyboard(getActivity(), getView());

        final Userboard binder = (Userboard) getListAdapter().getItem(position);
        if (binder != null) {
            selectBinder(binder);
        }
    }

    protected void selectBinder(final Userboard binder) {
        // Unselectable binders are ignored, which by default means those below access type 200.
        if (!isBinderSelectable(binder)) {
            Log.w(TAG, "onBoardSelected(), you're viewer!");
            return;
        }

        // The copy of the arguments has "UserBinderVO" replaced with the tapped binder, so the
        // next fragment gets the selected binder instead of the source one.
        Bundle bundle = new Bundle();
        Bundle args = super.getArguments();
        if (args != null) {
            bundle.putAll(args);
        }
        bundle.remove("UserBinderVO");

        UserBinderViewItem userBinderVO = new UserBinderViewItem();
        userBinderVO.fromUserBinder(binder);
        bundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));

        // Checks run in a fixed order: folders, then pages, then files. With no arguments at all,
        // folders and pages are false and files is true, so the file picker opens. With arguments
        // where no flag is set, nothing opens.
        if (isOnlyShowFolders()) {
            SelectFolderFragment selectFolderFragment = new SelectFolderFragment();
            UiUtils2.showFragmentInstanceWithTag(getActivity(), selectFolderFragment, bundle, true, SelectFolderFragment.TAG);
        } else if (isShowPages()) {
            bundle.putString("binder_id", binder.getBoardId());
            SelectPageFragment selectPageFragment = new SelectPageFragment();
            UiUtils2.showFragmentInstance(getActivity(), selectPageFragment, bundle, true);

        } else if (isShowFiles()) {
            bundle.putString("binder_id", binder.getBoardId());

            SelectFilesFragment selectFilesFragment = new SelectFilesFragment();
            UiUtils2.showFragmentInstance(getActivity(), selectFilesFragment, bundle, true);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The right action-bar button, labelled Cancel, just closes the screen.
        switch (id) {
            case R.id.btn_right_text:
                finishSelection();
                break;
            default:
                break;
        }
    }

    @Override
    public View getCustomView(AlertDialogFragment dlg) {
        String tag = dlg.getTag();
        View customView = null;
        // Other dialog tags get no custom view.
        if ("create_binder_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            customView = inflater.inflate(R.layout.dialog_with_edit, null);
            final EditText etBinderName = (EditText) customView.findViewById(R.id.editText);
            if (sourceBinder != null) {
                // The name is pre-filled from the source binder through the _s_Copy string and
                // fully selected, so typing replaces it.
                String binderNameCopy = getString(R.string._s_Copy, sourceBinder.getName());
                etBinderName.setText(binderNameCopy);
                etBinderName.setSelection(0, binderNameCopy.length());
            }
        }
        return customView;
    }

    @Override
    public void onPositive(AlertDialogFragment dlg) {
        String tag = dlg.getTag();
        if ("create_binder_dlg".equals(tag)) {
            EditText etBinderName = (EditText) dlg.getDialog().findViewById(R.id.editText);
            String binderName = etBinderName.getText().toString();
            // A blank name sends no request, but the keyboard is hidden either way.
            if (!TextUtils.isEmpty(binderName)) {
                if (presenter != null) {
                    presenter.searchBinder(binderName);
                }
            }
            UiUtils2.hideSoftKeyboard(getActivity(), etBinderName);
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Select);
                actionbar.hideLeft();
                actionbar.setRightText(R.string.Cancel);
            }
        };
    }

    @Override
    public void onFocusChange(View view, boolean hasFocused) {
        if (!hasFocused)
            UiUtils.hideKeyboard(getActivity(), view);
    }

    private String getSourceBoardId() {
        Bundle bundle = getArguments();
        return bundle == null ? null : bundle.getString("sourceBoardId");
    }

    protected boolean shouldShowCurrentBinder() {
        boolean show = true;
        // With the feature flag off, the source binder is always hidden. With it on,
        // "show_current_binder" decides, and it defaults to true, including when there are no
        // arguments.
        if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_current_on_binder_select))
            show = false;
        else if (super.getArguments() != null)
            show = super.getArguments().getBoolean("show_current_binder", true);

        return show;
    }

    private boolean isShowFiles() {
        // Defaults differ: no arguments means files are shown, while arguments without
        // "show_files" mean they are not.
        return super.getArguments() == null ? true : super.getArguments().getBoolean("show_files", false);
    }

    private boolean isShowPages() {
        return super.getArguments() == null ? false : super.getArguments().getBoolean("show_pages", false);
    }

    @Override
    public void showBinders(Collection<Userboard> data) {
        // A null adapter means onDestroy already ran, so late results are dropped.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        // Removes the first item whose id equals sourceBoardId from the collection passed in, not
        // from a copy.
        if (!shouldShowCurrentBinder() && data != null) {
            Iterator<Userboard> it = data.iterator();
            while (it.hasNext()) {
                Userboard binder = it.next();
                if (!TextUtils.isEmpty(sourceBoardId)
                        && TextUtils.equals(binder.getBoardId(), sourceBoardId)) {
                    it.remove();
                    break;
                }
            }
        }

        if (data != null) {
            adapter.addAll(data);
        }
        // Sorting after the add puts the source binder first, when it is kept, and then the newest
        // binders.
        adapter.sortBinders();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(int reason, String message) {

    }

    private void finishSelection() {
        UiUtils2.finishWithTransition(getActivity());
    }

    private boolean isOnlyShowFolders() {
        return super.getArguments() == null ? false : super.getArguments().getBoolean("only_show_folders");
    }

    private Userboard getSourceBinder() {
        Userboard binder = null;
        if (getArguments() != null) {
            // Yields null when there are no arguments or no wrapped "UserBinderVO".
            UserBinderViewItem vo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            if (vo != null) {
                binder = vo.toUserBinder();
            }
        }

        return binder;
    }

    @Override
    public void onBinderCreated(Userboard binder) {
        // The new binder goes through the same selection checks as a tap, and then the list is
        // reloaded so it appears in it.
        selectBinder(binder);
        refreshBinders();
    }
}
