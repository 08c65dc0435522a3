/*
 * Declares a Binder2 subtype with no members of its own.
 */
package com.belrazo.binder.model.entity;

public class InnerBinder extends Binder2 {

}
