/*
 * Shows a full-screen background layout on top of an activity's content while the game starts.
 * attachTo adds it under a fixed tag, and detachFrom looks it up by that tag to remove it. Both
 * commit with state loss allowed, so they can run even after the activity has saved its state.
 */
package com.garrania.support;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hengsao.Mbag.R;

public class MainBackFragment extends Fragment
{
    public static final String TAG = "mainback";

    private View thisView;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to the container, because the fragment transaction adds the
        // returned view itself.
        thisView = inflater.inflate(R.layout.main_background,container, false);
        return thisView;
    }

    public static void attachTo(Activity parent)
    {
        FragmentManager manager = parent.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Adds it to android.R.id.content. Calling attachTo twice adds two instances under the
        // same tag.
        transaction.add(android.R.id.content, new MainBackFragment(), TAG);
        transaction.commitAllowingStateLoss();
    }

    public static void detachFrom(Activity parent)
    {
        FragmentManager manager = parent.getFragmentManager();
        // Finds the fragment by tag, so a second call, or one made without attachTo, does nothing.
        Fragment self = manager.findFragmentByTag(TAG);

        if(self!=null)
        {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(self);
            transaction.commitAllowingStateLoss();
        }
    }
}
