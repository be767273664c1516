/*
 * Supplies the main screen's tab fragments to a ViewPager, creating one fragment per tab id from
 * MainActivity, and reports the tab count given at construction.
 */
package com.jaldarix.sphere.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jaldarix.sphere.MainActivity;
import com.jaldarix.sphere.fragments.ChatFragment;
import com.jaldarix.sphere.fragments.HomeFragment;
import com.jaldarix.sphere.fragments.NotifsFragment;
import com.jaldarix.sphere.fragments.ProfilFragment;
import com.jaldarix.sphere.fragments.ScanFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    int mNumOfTabs;

    public TabsPagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Each tab id maps to its fragment; any other position returns null.
        switch (position) {
            case MainActivity.TAB_HOME_ID:
                return new HomeFragment();
            case MainActivity.TAB_NOTIFS_ID:
                return new NotifsFragment();
            case MainActivity.TAB_CHAT_ID:
                return new ChatFragment();
            case MainActivity.TAB_PROFILE_ID:
                return new ProfilFragment();
            case MainActivity.TAB_SCAN_ID:
                return new ScanFragment();
            default:
                return null;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as no longer in its place, so on notifyDataSetChanged the pager
        // removes and reinstantiates each page.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // The count comes from the constructor and is not checked against the five ids handled in
        // getItem.
        return mNumOfTabs;
    }
}
