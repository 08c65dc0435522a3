/*
 * Concrete subclass adding nothing, so EntityBase's readers can be instantiated.
 */
package com.belrazo.binder.model.entity;

public class GenericEntity extends EntityBase {
}
