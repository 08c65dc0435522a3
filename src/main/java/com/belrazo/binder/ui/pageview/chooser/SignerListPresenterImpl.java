package com.belrazo.binder.ui.pageview.chooser;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the members of the binder as signers; the chosen one becomes the current assignee of the
 * annotation settings.
 */
public class SignerListPresenterImpl extends BasePresenter<SignerListView, Binder2> implements SignerListPresenter {

    private Binder2 binder;

    @Override
    public void bindModel(Binder2 binder) {
        this.binder = binder;
    }

    @Override
    public void attachView(SignerListView view) {
        super.attachView(view);
        if (binder != null) {
            List<Contact> signers = new ArrayList<Contact>();
            for (BinderMember member : binder.getMembers()) {
                signers.add(member);
            }
            view.showSigners(signers);
        }
    }

    @Override
    public void selectSigner(Contact signer) {
        AnnotationSettings.getInstance().setAssignee(signer);
        BusProvider.getBus().post(new TaggedRequest(signer, 163));
    }
}
