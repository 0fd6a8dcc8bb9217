/*
 * Lays out child views in a grid with a fixed column count. initAttrs reads the spacings, column
 * count and an optional item cap from XML attributes, falling back to a dimension resource for
 * spacing. onMeasure forces each counted child to an equal column width and sizes the grid from
 * the first child's height. onLayout then places children left to right, wrapping after every
 * mSpan indices. Children past mMaxItem are neither measured nor laid out.
 */
package com.eldevan.appunionlib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.eldevan.appunionlib.R;

@Keep
public class UnionGridView extends ViewGroup {
    protected int mHorizontalSpace;//子View之间的水平间隔
    protected int mVerticalSpace;//子View之间的垂直间隔
    protected int mSpan = 3; //每行子View的个数
    protected int mMaxItem = 0; //最大显示个数，0则无限制

    public UnionGridView(Context context) {
        this(context, null);
    }

    public UnionGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnionGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        float defMargin  = context.getResources().getDimension(R.dimen.unionlib_recommend_content_margin);
        // Without attributes, the span stays 3 and the cap stays 0 (no limit); only the two
        // spacings take the default margin.
        if (attrs == null) {
            mHorizontalSpace = (int) defMargin;
            mVerticalSpace = (int) defMargin;
            return;
        } else {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.UnionGridView, 0, 0);
            mHorizontalSpace = (int) typedArray.getDimension(R.styleable.UnionGridView_horizontalSpace, defMargin);
            mVerticalSpace = (int) typedArray.getDimension(R.styleable.UnionGridView_verticalSpace, defMargin);
            mSpan = typedArray.getInteger(R.styleable.UnionGridView_spanCount, 3);
            mMaxItem = typedArray.getInteger(R.styleable.UnionGridView_maxItemCount, 0);
            typedArray.recycle();
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // This cap must match the one in onMeasure so that only measured children are placed.
        if (mMaxItem > 0) {
            childCount = Math.min(childCount, mMaxItem);
        }
        if (childCount <= 0)
            return;
        // Each row starts at the left padding; the first row starts at y 0.
        int left = getPaddingLeft();
        int top = 0;
        View childView = null;
        for (int i = 0; i < childCount; i++) {
            childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                int childWidth = childView.getMeasuredWidth();
                int childHeight = childView.getMeasuredHeight();
                childView.layout(left, top, left + childWidth, top + childHeight);
                left += childWidth + mHorizontalSpace;

                // Wrapping is decided by child index, so a GONE child still uses up a column slot.
                // With span 3, rows end after indices 2, 5 and 8, and the next row moves down by
                // the height of the child that ended the row.
                if ((i + 1) % mSpan == 0) {//换行了
                    left = getPaddingLeft();
                    top = top + childHeight + mVerticalSpace;
                }
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentSpaceSize = MeasureSpec.getSize(widthMeasureSpec);
        int parentRealSize = parentSpaceSize - getPaddingLeft() - getPaddingRight();
        // Worked example: width 1000, padding 20 on each side, spacing 10 and span 3 gives (960 -
        // 20) / 3 = 313 px per child, with the remainder dropped.
        int childSpaceSize = (parentRealSize - mHorizontalSpace * (mSpan - 1)) / mSpan;
        int childCount = getChildCount();
        if (mMaxItem > 0) {
            childCount = Math.min(childCount, mMaxItem);
        }
        // With no children, or none counted, the grid collapses to 0x0.
        if (childCount <= 0) {
            this.setMeasuredDimension(0, 0);
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // Width is forced exact. The height spec is the parent's less the vertical padding.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(childSpaceSize, MeasureSpec.EXACTLY);
            // getChildMeasureSpec combines the parent height spec, the vertical padding and the
            // child's layout height into the child's height spec.
            childView.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(), childView.getLayoutParams().height));
        }
        // Every row is taken to be as tall as the first child.
        int childRealHeight = getChildAt(0).getMeasuredHeight();
        int rows = childCount % mSpan == 0 ? childCount / mSpan : childCount / mSpan + 1;
        int rowsHeight = childRealHeight * rows;
        // Gaps between rows: 7 children at span 3 gives 3 rows and (7 - 1) / 3 = 2 gaps, so the
        // total height is 3 * h + 2 * mVerticalSpace.
        int spaceHeight = (childCount - 1) / mSpan * mVerticalSpace;
        // The width is always the full spec size, whatever the spec mode.
        this.setMeasuredDimension(parentSpaceSize, rowsHeight + spaceHeight);
    }
}
