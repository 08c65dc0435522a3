package com.belrazo.binder.ui.vo;

/**
 * Adds nothing to EntityVO. Its Parcel form holds only itemId and objectId.
 */
public class UserContactVO
extends EntityVO {
}
