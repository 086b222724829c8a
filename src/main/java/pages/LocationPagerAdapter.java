package pages;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sylemex.zalnovel.location.LocationMainActivity;

/**
 * Pager of the home screen. It has one page, the current location's room/category/device list;
 * the page fragment is kept in fragment once the pager has created or restored it, so the
 * activity can push new state into it.
 */
public final class LocationPagerAdapter extends FragmentPagerAdapter {
    public LocationPageFragment fragment;

    public LocationPagerAdapter(LocationMainActivity activity) {
        // Only the shown page is resumed; with a single page that is always this one.
        super(activity.getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment each time; the reference is kept in instantiateItem, not here.
        return new LocationPageFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment restored by the fragment manager does not go through getItem, so the
        // reference is taken here.
        Object item = super.instantiateItem(container, position);
        this.fragment = (LocationPageFragment) item;
        return item;
    }

    @Override
    public int getCount() {
        // A single page; position is never used.
        return 1;
    }
}
