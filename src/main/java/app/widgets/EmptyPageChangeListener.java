package app.widgets;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager page transformer that leaves the pages as they are.
 */
public final class EmptyPageChangeListener implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
    }
}
