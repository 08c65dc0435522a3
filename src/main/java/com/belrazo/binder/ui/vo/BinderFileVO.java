/*
 * Maps a BinderFile entity to and from a view object by copying objectId and itemId. It can also
 * build a SignatureFile from the same two ids. The signFile flag lives only on the view object,
 * and none of the three conversions reads or copies it.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.SignatureFile;

public class BinderFileVO
extends EntityVO {
    private boolean signFile = false;

    public void setSignFile(boolean signFile) {
        this.signFile = signFile;
    }

    public boolean getSignFile() {
        return this.signFile;
    }

    public void fromBinderFile(BinderFile binderFile) {
        this.setObjectId(binderFile.getObjectId());
        this.setItemId(binderFile.getItemId());
    }

    public BinderFile toBinderFile() {
        BinderFile binderFile = new BinderFile();
        binderFile.setObjectId(this.getObjectId());
        binderFile.setItemId(this.getItemId());
        return binderFile;
    }

    public SignatureFile toSignatureFile() {
        SignatureFile signatureFile = new SignatureFile();
        signatureFile.setObjectId(this.getObjectId());
        signatureFile.setItemId(this.getItemId());
        return signatureFile;
    }
}
