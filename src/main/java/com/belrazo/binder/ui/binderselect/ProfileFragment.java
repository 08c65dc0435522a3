/*
 * Concrete profile screen that keeps every default of ProfileBaseFragment.
 */
package com.belrazo.binder.ui.binderselect;

public class ProfileFragment extends ProfileBaseFragment{

}
