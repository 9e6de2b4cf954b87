/*
 * Builds a ViewPager in code and fills it from an inline adapter that makes a centered TextView
 * for each page. The pager is added full size to the container. A page-change listener maps the
 * pager position to the caller's page index.
 */
package com.valsaro.callertunes.ui.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valsaro.callertunes.R;

/**
 * The intro pages, swiped through in a pager put into the given container. The listener hears
 * each page shown; swiping past the last page lands on an empty end page, reported as -1.
 */
public class IntroAniViewPager {

    public interface IntroAniViewPageListener {
        void onPageChanged(int position);
    }

    private static final int[] PAGES = {R.string.intro_ani_page_1, R.string.intro_ani_page_2, R.string.intro_ani_page_3};

    public IntroAniViewPager(final Activity activity, ViewGroup container, final IntroAniViewPageListener listener) {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One extra, blank page follows the texts; with three texts the count is 4.
                return PAGES.length + 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity is the
                // match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                TextView page = new TextView(activity);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(24);
                if (position < PAGES.length) {
                    page.setText(PAGES[position]);
                }
                // The adapter must add the view to the pager itself; destroyItem removes it when
                // the pager drops the page.
                parent.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 2 pass through; position 3, the blank page, is reported as -1.
                listener.onPageChanged(position < PAGES.length ? position : -1);
            }
        });
        container.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
