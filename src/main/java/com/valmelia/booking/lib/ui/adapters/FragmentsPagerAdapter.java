/*
 * Lets a subclass supply typed pages to a FragmentPagerAdapter; getItem only forwards the position
 * to getFragment, so the subclass decides every page.
 */
package com.valmelia.booking.lib.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * A pager adapter whose pages are the fragments getFragment gives.
 */
public abstract class FragmentsPagerAdapter<F extends Fragment> extends FragmentPagerAdapter {

    public FragmentsPagerAdapter(FragmentManager fragmentManager) {
        // With this behaviour only the page on screen is resumed; the other pages the manager
        // holds stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public abstract F getFragment(int position);

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }
}
