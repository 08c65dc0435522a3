/*
 * Declares no members, so it behaves exactly like LiveShareViewFragment.
 */
package com.belrazo.binder.ui.meet;

public class MeetFragment extends LiveShareViewFragment
{
}
