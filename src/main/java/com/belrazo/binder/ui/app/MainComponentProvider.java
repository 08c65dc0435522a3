package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.contacts2.ContactTabs;
import com.belrazo.binder.ui.contacts2.ContactView;
import com.belrazo.binder.ui.contacts2.IntentProvider;
import com.belrazo.binder.ui.contacts2.LoginView;
import com.belrazo.binder.ui.contacts2.Refreshable;
import com.belrazo.binder.ui.contacts2.ViewGroupFactory;

/**
 * The return type of each getter, not its name, says what it supplies. For example, getFontStyle
 * returns an IntentProvider.
 */
public interface MainComponentProvider {
    LoginView getAnnotationStyle();
    ContactView getTextStyle();
    ContactView getShapeStyle();
    ContactTabs getLineStyle();
    Refreshable getStampStyle();
    ViewGroupFactory getBrushStyle();
    IntentProvider getFontStyle();
}
