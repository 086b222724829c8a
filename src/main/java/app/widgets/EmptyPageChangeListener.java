package app.widgets;

import androidx.viewpager.widget.ViewPager;

/**
 * An empty implementation of a ViewPager listener interface.
 */
public final class EmptyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
}
