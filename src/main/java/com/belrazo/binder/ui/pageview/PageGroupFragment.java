/*
 * Full-screen fragment that lists the pages of one file, chosen by the "vo" argument, through a
 * PageGroupPresenter. onCreate builds the file entity from the argument and binds it to the
 * presenter. onViewCreated finds the page container and then attaches itself as the view, which
 * pushes the pages into that container. Tapping a page posts a tagged request carrying that page
 * on the event bus and closes the screen; the close button also closes it.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.files.PageAdapter;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MultiPagesContainer;

import java.util.List;

import org.parceler.Parcels;

/**
 * The fragment to preview a group of pages.
 *
 */
public class PageGroupFragment extends BaseFragment2
        implements View.OnClickListener, ActionBarProvider, PageAdapter.PageListener, PageGroupView {
    private PageGroupPresenter presenter;

    private MultiPagesContainer pagesContainer;

    private BinderFile binderFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new PageGroupPresenterImpl();

        // The arguments must carry a wrapped BinderFileVO under "vo"; getFileVO returns null when
        // the fragment has no arguments at all.
        BinderFileVO vo = getFileVO();
        // A signing file gets the SignatureFile subtype. Only the item and object ids are copied
        // from the VO.
        if(vo.getSignFile()) {
            binderFile = new SignatureFile();
        } else {
            binderFile = new BinderFile();
        }
        binderFile.setItemId(vo.getItemId());
        binderFile.setObjectId(vo.getObjectId());

        // set binder file to presenter
        presenter.bindModel(binderFile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_page_group, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bind views
        pagesContainer = (MultiPagesContainer) view.findViewById(R.id.multi_pages_container);
        // pagesContainer must be assigned before attachView below, because attachView calls
        // showPages at once when a file is bound.
        pagesContainer.setOnPreviewClickListener(this);

        // bind to view
        presenter.attachView(this);

        View btnClose = view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(binderFile.getName());
                actionbar.showLeft();
                actionbar.setRightText(R.string.Close);
            }
        };
    }

    @Override
    public void showPages(List<Page2> pages) {
        pagesContainer.setListItems(pages);
    }

    @Override
    public void onPageClick(Page2 preview) {
        // The request carries the tapped page and the tag 169 for the bus subscriber that handles
        // that tag, and then the activity finishes.
        TaggedRequest event = new TaggedRequest(preview, 169);
        BusProvider.getBus().post(event);

        UiUtils2.finishWithTransition(getActivity());
    }

    /**
     * Left empty, so a change to a page's check state has no effect on this screen.
     */
    @Override
    public void onPageCheckChanged(Page2 preview, boolean checked) {

    }

    @Override
    public void onClick(View v) {
        UiUtils2.finishWithTransition(getActivity());
    }

    private BinderFileVO getFileVO() {
        // Returns null without arguments; otherwise Parcels.unwrap turns the "vo" parcelable back
        // into the VO.
        return getArguments() == null ? null : (BinderFileVO) Parcels.unwrap(getArguments().getParcelable("vo"));
    }
}
