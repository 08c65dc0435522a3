/*
 * A FragmentViewCreator for contact entries; it adds no members.
 */
package com.belrazo.binder.ui.contacts2;

import com.belrazo.binder.ui.base.FragmentViewCreator;

public interface ContactView extends FragmentViewCreator {
}
