/*
 * Single-method source of the ContactsView that holds view styles.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.contacts2.ContactsView;

public interface StyleProvider  {
    ContactsView getViewStyles();
 }
