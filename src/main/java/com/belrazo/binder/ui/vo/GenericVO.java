package com.belrazo.binder.ui.vo;

/**
 * Adds no fields or methods, so it carries only what EntityVO provides.
 */
public class GenericVO
extends EntityVO {
}
