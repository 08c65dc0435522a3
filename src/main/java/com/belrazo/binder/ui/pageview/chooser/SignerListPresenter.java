package com.belrazo.binder.ui.pageview.chooser;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.base.Presenter;

public interface SignerListPresenter extends Presenter<SignerListView, Binder2> {

    /**
     * Makes the contact the signer that the fields placed next are assigned to.
     */
    void selectSigner(Contact signer);
}
