package com.belrazo.binder.ui.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.util.Log;

/**
 * Static helpers around a support FragmentManager. The constructor is private, so the class is
 * never instantiated.
 */
public class FragmentUtils
{
    private static final String TAG = FragmentUtils.class.getSimpleName();

    private FragmentUtils()
    {
    }

    /**
     * Replace a fragment view content with the give fragment and arguments
     * 
     * @param fm
     * @param f
     * @param args
     * @param tag
     * @param container_id
     */
    public static void replaceFragmentById( FragmentManager fm, Fragment f, Bundle args, String tag, int container_id )
    {
        // A null manager is logged and the call does nothing; args are not applied to f.
        if ( fm == null ) {
            Log.e(TAG, "replaceFragmentById(), fm = null");
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();

        // Arguments are set only when both f and args are non-null. They go on before f enters the
        // transaction, because Android rejects new arguments once a fragment is active.
        if ( f != null && args != null ) {
            f.setArguments(args);
        }

        transaction.replace(container_id, f, tag);

        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Find a fragment with its tag
     * 
     * @param fm
     * @param tag
     */
    public static Fragment findFragmentByTag( FragmentManager fm, String tag )
    {
        // A null manager or a null or empty tag yields null without asking the manager.
        if ( fm != null && !TextUtils.isEmpty(tag) ) {
            return fm.findFragmentByTag(tag);
        }
        return null;
    }

    /**
     * Find a fragment with its container ID
     * 
     * @param fm
     * @param id
     */
    public static Fragment findFragmentById( FragmentManager fm, int id )
    {
        // fm must not be null here, since there is no null check; removeFragmentById has the same
        // precondition.
        return fm.findFragmentById(id);
    }

    public static void addFragment( FragmentManager fm, Fragment f, Bundle args, String tag )
    {
        // Adds into the layout_content_container view with no animation.
        addFragmentToContainer(fm, f, args, tag, R.id.layout_content_container);
    }

    public static void addFragmentToContainer( FragmentManager fm, Fragment f, Bundle args, String tag, int container_id )
    {
        // An anim_id of 0 means no custom animation is set.
        addFragmentById(fm, f, args, tag, container_id, 0);
    }

    public static void addFragmentWithArgs( FragmentManager fm, Fragment f, Bundle args, int container_id )
    {
        // A null tag leaves the fragment untagged, so findFragmentByTag cannot locate it later;
        // look it up by container id instead.
        addFragmentToContainer(fm, f, args, null, container_id);
    }

    public static void addFragmentWithoutArgs( FragmentManager fm, Fragment f, int container_id )
    {
        addFragmentWithArgs(fm, f, null, container_id);
    }

    /**
     * Remove a fragment which added into container_id
     * 
     * @param fm
     * @param container_id
     */
    public static void removeFragmentById( FragmentManager fm, int container_id )
    {
        Fragment f = findFragmentById(fm, container_id);
        // Nothing happens when the container holds no fragment.
        if ( f != null ) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(f);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Remove a fragment with the fragment tag
     * 
     * @param fm
     * @param tag
     */
    public static void removeFragmentByTag( FragmentManager fm, String tag )
    {
        Fragment f = findFragmentByTag(fm, tag);
        if ( f != null ) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(f);
            transaction.commit();
        }
    }

    /**
     * Add a fragment and track it with tag
     * 
     * @param fm
     * @param f
     * @param args
     * @param tag
     * @param container_id
     * @param anim_id
     */
    public static void addFragmentById( FragmentManager fm, Fragment f, Bundle args, String tag, int container_id, int anim_id )
    {
        if ( fm == null ) {
            Log.e(TAG, "addFragmentById(), fm = null");
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();

        // Only positive ids are used as animations; 0 or a negative value skips
        // setCustomAnimations.
        if ( anim_id > 0 )
            transaction.setCustomAnimations(anim_id, 0);

        // f must be non-null whenever args is given. Arguments are set before the add for the same
        // reason as in replaceFragmentById.
        if ( args != null ) {
            f.setArguments(args);
        }

        // A null tag picks the overload without a tag rather than passing null through.
        if ( tag == null ) {
            transaction.add(container_id, f);
        } else {
            transaction.add(container_id, f, tag);
        }

        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Show a already existed fragment with animation.
     * 
     * @param fm
     * @param f
     * @param anim_id
     */
    public static void showFragmentWithAnimation( FragmentManager fm, Fragment f, int anim_id )
    {
        if ( fm == null ) {
            Log.e(TAG, "showFragmentWithAnimation(), fm = null");
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();
        // Enter animation only; the exit slot is 0.
        if ( anim_id > 0 )
            transaction.setCustomAnimations(anim_id, 0);

        transaction.show(f);
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Hide a fragment with animation.
     * 
     * @param fm
     * @param f
     * @param anim_id
     */
    public static void hideFragmentWithAnimation( FragmentManager fm, Fragment f, int anim_id )
    {
        if ( fm == null ) {
            Log.e(TAG, "hideFragmentWithAnimation(), fm = null");
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();
        // Exit animation only, the mirror of showFragmentWithAnimation.
        if ( anim_id > 0 )
            transaction.setCustomAnimations(0, anim_id);

        transaction.hide(f);
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Add a fragment into the container and hide it right away.
     * 
     * @param fm
     * @param f
     * @param args
     * @param tag
     * @param container_id
     */
    public static void addHiddenFragment( FragmentManager fm, Fragment f, Bundle args, String tag, int container_id )
    {
        if ( fm == null ) {
            Log.e(TAG, "hideFragmentWithAnimation(), fm = null");
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();

        // f must be non-null whenever args is given. The add and hide go into one transaction,
        // with arguments set before either.
        if ( args != null ) {
            f.setArguments(args);
        }

        if ( tag == null ) {
            transaction.add(container_id, f);
        } else {
            transaction.add(container_id, f, tag);
        }

        transaction.hide(f);
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }
}
