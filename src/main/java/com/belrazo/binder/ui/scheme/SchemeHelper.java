package com.belrazo.binder.ui.scheme;

/**
 * The same app scheme under the name some callers use: it is SchemeConfig's field.
 */
public class SchemeHelper extends SchemeConfig {
}
