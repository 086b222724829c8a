package com.sylemex.zalnovel.user.checks;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Paging adapter that shows one configuration page per check that applies to this device.
 */
public class MobileConfigureAdapter extends FragmentPagerAdapter {

    /**
     * Filled once in the constructor; later changes must be followed by notifyDataSetChanged.
     */
    ArrayList<ZalnovelCheck> checks = new ArrayList<>();

    /*
     * Constructor
     */
    public MobileConfigureAdapter(FragmentManager fragmentManager, ArrayList<ZalnovelCheck> incomingChecks, boolean unattainedOnly){
        // behavior 1: only the current fragment is resumed
        super(fragmentManager, 1);
        for(ZalnovelCheck zalnovelCheck : incomingChecks){
            // Keeps checks that apply to this device; with unattainedOnly set, checks whose status
            // is already met are dropped too.
            if(zalnovelCheck.shouldBeChecked() && (!unattainedOnly || (unattainedOnly && !zalnovelCheck.checkStatus()))){
                checks.add(zalnovelCheck);
            }
        }
    }

    /*
     * Returns an integer representing how many checks we have
     */
    @Override
    public int getCount() {
        // Zero when no check applies, which leaves the pager empty.
        return checks.size();
    }

    /*
     * Returns a fragment from a specific position
     */
    @Override
    public Fragment getItem(int position) {
        // A new fragment is made for each request, so a page carries no state from an earlier
        // fragment.
        MobileConfigureFragment fragment = new MobileConfigureFragment();
        ZalnovelCheck check = MobileConfigureAdapter.this.checks.get(position);
        fragment.setCheck(check);
        return fragment;
    }

    /*
     * Updates currently viewed views
     */
    public void updateCheck(int version, int position) {
        // Both arguments are ignored; every page is refreshed.
        notifyDataSetChanged();
    }
}
