/*
 * Draws a horizontal row of page dots, one ImageView per page, where the current page uses the
 * selected drawable and every other page the unselected one. setIndicator stores a new index and
 * total and rebuilds the whole row through initView. Before any call, the row shows 3 dots with
 * the first selected.
 */
package com.ellelia.vaultypro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellelia.vaultypro.R;

import java.util.ArrayList;
import java.util.List;

public class SimplePageIndicator extends LinearLayout {
    private int mCurrentPage = 0;
    private int mTotalPage = 3;
    private int mUnSelectDrawable = R.drawable.indicator_unselect;
    private int mSelectDrawable = R.drawable.indicator_select;
    private List<ImageView> mImageList;

    public SimplePageIndicator(Context context) {
        super(context);
        initView(context);
    }

    public SimplePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SimplePageIndicator(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.weight = 1.0f;
        mImageList = new ArrayList<>();
        // Clears the previous dots so that a rebuild replaces them instead of appending to them.
        removeAllViewsInLayout();
        for (int index = 0; index < mTotalPage; index++) {
            if (index == mCurrentPage) {
                ImageView image = new ImageView(context);
                image.setImageResource(mSelectDrawable);
                addView(image, lp);
            } else {
                ImageView image = new ImageView(context);
                image.setImageResource(mUnSelectDrawable);
                addView(image, lp);
            }
        }
    }

    /**
     * An index outside 0..total-1 leaves every dot unselected, and a total of 0 leaves the row
     * empty.
     */
    public void setIndicator(int index, int total) {
        mCurrentPage = index;
        mTotalPage = total;
        initView(getContext());
    }
}
