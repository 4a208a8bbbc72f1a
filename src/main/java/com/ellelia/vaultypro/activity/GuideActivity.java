/*
 * Full-screen introduction that pages through five screens, each with an icon, a title and a
 * description. A ViewPager builds the pages from three parallel resource arrays, and a page
 * indicator plus the continue button's label follow the selected page. Continue moves one page
 * forward and closes the guide on the last page, while skip closes it at once.
 */
package com.ellelia.vaultypro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.widget.SimplePageIndicator;

public class GuideActivity extends Activity {
    ViewPager mPager;
    SimplePageIndicator mIndicator;
    Button mContinueBtn;
    TextView mSkipBtn;
    GuidePagerAdapter mPagerAdapter;

    /**
     * Parallel arrays indexed by page position. The adapter sizes itself from iconIds but
     * onContinueClick bounds itself by titleIds, so all three must keep the same length.
     */
    int[] iconIds;
    int[] titleIds;
    int[] descIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iconIds = new int[] { R.drawable.guide_1, R.drawable.guide_2,
                R.drawable.guide_3, R.drawable.guide_4, R.drawable.guide_5 };
        titleIds = new int[] { R.string.guide_title_1, R.string.guide_title_2,
                R.string.guide_title_3, R.string.guide_title_4,
                R.string.guide_title_5 };
        descIds = new int[] { R.string.guide_desc_1, R.string.guide_desc_2,
                R.string.guide_desc_3, R.string.guide_desc_4,
                R.string.guide_desc_5 };
        // Window features must be requested before content is set, hence this order relative to
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vaultype_guide_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Posting to the main thread's queue delays the view wiring until after onCreate has
        // returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        });
    }

    protected void initView() {
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mIndicator = (SimplePageIndicator) findViewById(R.id.guide_indicator);
        mSkipBtn = (TextView) findViewById(R.id.guide_skip);
        mContinueBtn = (Button) findViewById(R.id.guide_continue);

        mPagerAdapter = new GuidePagerAdapter();
        mPager.setAdapter(mPagerAdapter);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Sets the indicator to the newly selected page; the count is taken from the
                // number of pages.
                mIndicator.setIndicator(position, iconIds.length);

                // Only the last page changes the label: with five pages, position 4 shows the OK
                // text and positions 0–3 show continue.
                if (position != iconIds.length - 1) {
                    mContinueBtn.setText(R.string.guide_continue);
                } else {
                    mContinueBtn.setText(R.string.ok);
                }
            }
        });
        mIndicator.setIndicator(0, iconIds.length);
        mContinueBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onContinueClick(v);
            }
        });
        mSkipBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onContinueClick(View v) {
        if (mPager != null) {
            // Advances with animation while pages remain (positions 0–3 of five), and finishes the
            // guide from the last page.
            if (mPager.getCurrentItem() < titleIds.length - 1) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            } else {
                finish();
            }
        }
    }


    /**
     * Inner class, so it reads the activity's resource arrays directly; each page's inflated view
     * is also its key object.
     */
    public class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return iconIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            if (view != null)
                container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without a parent and then added to the container by hand, the
            // step that destroyItem later undoes.
            View layout = getLayoutInflater().inflate(
                    R.layout.vaultype_guide_page_item, null, false);
            ImageView icon = (ImageView) layout.findViewById(R.id.guide_icon);
            TextView title = (TextView) layout.findViewById(R.id.guide_title);
            TextView desc = (TextView) layout.findViewById(R.id.guide_desc);
            icon.setImageResource(iconIds[position]);
            title.setText(titleIds[position]);
            desc.setText(descIds[position]);

            container.addView(layout);
            return layout;
        }

    }
}
