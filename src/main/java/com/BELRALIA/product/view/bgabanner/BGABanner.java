/*
 * Builds a carousel in code: a full-size ViewPager with a bottom bar holding a one-line tip and a
 * row of dots. setData creates one ImageView and one dot per model, hands the views to a fresh
 * PageAdapter and marks the first page; the page-change listener keeps dots and tip in step after
 * that. Auto-play is a Runnable on a main-looper Handler that reposts itself, restarted through
 * restartAutoPlay whenever the flag, the attach state or the data changes. Call setAdapter before
 * setData, since pages are filled only while setData builds them; the delegate is read at click
 * time.
 */
package com.BELRALIA.product.view.bgabanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged image carousel: a ViewPager of ImageViews with a row of indicator dots (and the current
 * tip, if any) along the bottom. Images are filled through {@link Adapter}, clicks go to
 * {@link Delegate}.
 */
public class BGABanner extends RelativeLayout {

    private static final long AUTO_PLAY_INTERVAL = 3000;

    /**
     * V and M are cast without checks, so they must match the ImageView and model types given to
     * setData.
     */
    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    private final ViewPager mViewPager;
    private final LinearLayout mIndicatorBar;
    private final LinearLayout mDots;
    private final TextView mTip;
    /**
     * The ImageViews of the current data set; its size drives auto-play, wrap-around and dot
     * visibility.
     */
    private final List<ImageView> mViews = new ArrayList<>();
    private List<String> mTips = new ArrayList<>();
    private Adapter<View, Object> mAdapter;
    private Delegate<View, Object> mDelegate;
    private boolean mAutoPlayAble;
    private boolean mAttached;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (mViews.size() > 1) {
                // Wraps to the first page after the last: with 3 pages, item 2 goes to (2 + 1) % 3
                // = 0.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mViews.size());
            }
            // Reposts itself so the cycle runs until restartAutoPlay or detach removes it; with
            // one page or none it only waits another interval.
            mHandler.postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGABanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Sizes are in dp converted to pixels; at density 2.0 pad is 12 px and the side padding 24
        // px.
        int pad = dp(6);
        mIndicatorBar = new LinearLayout(context);
        mIndicatorBar.setGravity(Gravity.CENTER_VERTICAL);
        mIndicatorBar.setPadding(pad * 2, pad, pad * 2, pad);
        mTip = new TextView(context);
        mTip.setTextColor(Color.WHITE);
        mTip.setSingleLine();
        mIndicatorBar.addView(mTip, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mDots = new LinearLayout(context);
        mIndicatorBar.addView(mDots);
        LayoutParams barLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barLp.addRule(ALIGN_PARENT_BOTTOM);
        addView(mIndicatorBar, barLp);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    /**
     * Advance a page every 3 seconds while attached and holding more than one item.
     */
    public void setAutoPlayAble(boolean autoPlayAble) {
        mAutoPlayAble = autoPlayAble;
        restartAutoPlay();
    }

    public void setIndicatorVisibility(boolean visible) {
        mIndicatorBar.setVisibility(visible ? VISIBLE : GONE);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter<? extends View, ?> adapter) {
        mAdapter = (Adapter<View, Object>) adapter;
    }

    @SuppressWarnings("unchecked")
    public void setDelegate(Delegate<? extends View, ?> delegate) {
        mDelegate = (Delegate<View, Object>) delegate;
    }

    /**
     * Replaces the pages: one CENTER_CROP ImageView per model, filled through the adapter.
     * tips may be null or shorter than models.
     */
    public void setData(List<? extends Object> models, List<String> tips) {
        // A null tips list becomes empty so updateIndicator can index it against its size without
        // a null check.
        mTips = tips != null ? tips : new ArrayList<String>();
        mViews.clear();
        mDots.removeAllViews();
        if (models != null) {
            for (int i = 0; i < models.size(); i++) {
                final int position = i;
                final Object model = models.get(i);
                final ImageView view = new ImageView(getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDelegate != null) {
                            mDelegate.onBannerItemClick(BGABanner.this, view, model, position);
                        }
                    }
                });
                // Without an adapter the ImageView stays empty but still becomes a page.
                if (mAdapter != null) {
                    mAdapter.fillBannerItem(this, view, model, position);
                }
                mViews.add(view);

                View dot = new View(getContext());
                LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(dp(6), dp(6));
                dotLp.leftMargin = dp(3);
                dotLp.rightMargin = dp(3);
                mDots.addView(dot, dotLp);
            }
        }
        // The adapter gets its own copy of the list, so the next setData clearing mViews does not
        // change the pages an older adapter still reports.
        mViewPager.setAdapter(new PageAdapter(new ArrayList<View>(mViews)));
        // Marks the first page as current; with no models there are no dots and the tip is the
        // first tip, if any.
        updateIndicator(0);
        restartAutoPlay();
    }

    private void updateIndicator(int current) {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // The current dot is opaque white and the others white at half alpha (0x80).
            circle.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            mDots.getChildAt(i).setBackground(circle);
        }
        // Pages beyond the end of tips, or with a null entry, show an empty tip.
        String tip = current < mTips.size() ? mTips.get(current) : null;
        mTip.setText(tip != null ? tip : "");
        // A single page needs no dots.
        mDots.setVisibility(mViews.size() > 1 ? VISIBLE : GONE);
    }

    private void restartAutoPlay() {
        // Removing first keeps at most one pending task, so repeated calls never shorten the
        // interval.
        mHandler.removeCallbacks(mAutoPlayTask);
        if (mAutoPlayAble && mAttached && mViews.size() > 1) {
            mHandler.postDelayed(mAutoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // With the flag cleared, setData or setAutoPlayAble calls made while detached leave
        // auto-play off until the next attach.
        mAttached = false;
        mHandler.removeCallbacks(mAutoPlayTask);
        super.onDetachedFromWindow();
    }

    private int dp(float value) {
        // The int cast truncates toward zero, so 6 dp gives 9 px at density 1.5 and 7 px at 1.33
        // (7.98).
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Pages are created once by setData; instantiateItem and destroyItem only attach and detach
     * those same views, and each view is its own key object.
     */
    private static class PageAdapter extends PagerAdapter {

        private final List<View> mPages;

        PageAdapter(List<View> pages) {
            mPages = pages;
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mPages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
