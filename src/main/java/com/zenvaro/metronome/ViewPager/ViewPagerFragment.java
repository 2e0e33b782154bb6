/*
 * Builds a ViewPager in code, with no layout file of its own. Its adapter inflates one layout per
 * page from PAGES when the pager asks for it and removes the view when the pager lets it go. The
 * opening page comes from a static field, so setCurrentItem has to be called before the fragment's
 * view is created. That choice then holds for every later fragment until it is changed again.
 */
package com.zenvaro.metronome.ViewPager;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvaro.metronome.R;

/**
 * Two pages over the main screen: 0 asks the user to rate the app, 1 shows the maker's other apps.
 */
public class ViewPagerFragment extends Fragment {
    private static final int[] PAGES = {R.layout.rate_us, R.layout.more_apps};
    /**
     * Static, so the value outlives the fragment that used it and is never reset after a pager
     * opens on it.
     */
    private static int currentItem = 0;

    /**
     * Picks the page that the next fragment opens on.
     */
    public static void setCurrentItem(int item) {
        currentItem = item;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager pager = new ViewPager(getActivity());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup pages, int position) {
                // attachToRoot is false and the view is added by hand, so the same view object can
                // be returned as the page key that isViewFromObject compares by identity.
                View page = inflater.inflate(PAGES[position], pages, false);
                pages.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup pages, int position, Object object) {
                pages.removeView((View) object);
            }
        });
        pager.setCurrentItem(currentItem);
        return pager;
    }
}
