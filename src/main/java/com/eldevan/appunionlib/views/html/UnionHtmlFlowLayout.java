/*
 * Lays out union item tiles in rows, left to right in the children's order, starting a new row
 * when the next child would pass the right padding. setUnionHtmlData rebuilds all children from a
 * bean list, pairs each bean with the layout type at the same index, and binds text, images, the
 * hot badge and a click action to each tile. onMeasure gives tiles a fixed grid size: four square
 * cells per row, a long tile spanning two cells plus one gap, all one cell tall. onLayout repeats
 * the same wrapping rule to place them. Spacing comes from the lineSpacing and itemSpacing
 * attributes, and singleLine turns wrapping off.
 */
package com.eldevan.appunionlib.views.html;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Keep;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.bean.UnionH5Layout;
import com.eldevan.appunionlib.bean.UnionHtmlBean;
import com.eldevan.appunionlib.image.ImageLoader;
import com.eldevan.appunionlib.utils.LoadingDialog;
import com.eldevan.appunionlib.utils.UnionUtils;

import java.util.List;

/**
 * @Package: com.eldevan.appunionlib.views 作用：定制H5流式布局
 */
@Keep
public class UnionHtmlFlowLayout extends ViewGroup {
    private int lineSpacing;
    private int itemSpacing;
    private boolean singleLine;
    private Context mContext;

    public UnionHtmlFlowLayout(Context context) {
        this(context, null);
    }

    public UnionHtmlFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnionHtmlFlowLayout(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Wrapping is on by default; only setSingleLine changes it.
        singleLine = false;
        loadFromAttributes(context, attrs);
    }

    /**
     * 返回测量后的尺寸
     *
     * @param specSize    MeasureSpec中的尺寸
     * @param mode        MeasureSpec中的模式
     * @param contentSize 内容尺寸
     * @return 最终尺寸
     */
    private static int getMeasuredDimension(int specSize, int mode,
                                            int contentSize) {
        // EXACTLY takes the spec size, AT_MOST the smaller of content and spec, and any other mode
        // (UNSPECIFIED) the content size.
        int measuredDimension = contentSize;
        switch (mode) {
            case MeasureSpec.EXACTLY:
                measuredDimension = specSize;
                break;
            case MeasureSpec.AT_MOST:
                measuredDimension = Math.min(contentSize, specSize);
                break;
        }
        return measuredDimension;
    }

    private void loadFromAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UnionHtmlFlowLayout,
                0, 0);

        // Both spacings are 0 px when the attribute is absent.
        lineSpacing = a.getDimensionPixelSize(R.styleable.UnionHtmlFlowLayout_lineSpacing, 0);
        itemSpacing = a.getDimensionPixelSize(R.styleable.UnionHtmlFlowLayout_itemSpacing, 0);
        a.recycle();
    }

    /**
     * 设置item的UI、监听
     *
     * @param h5View item视图
     */
    private void setItemData(UnionH5View h5View) {
        // The tag must already hold the bean; setUnionHtmlData sets it before calling this.
        final UnionHtmlBean bean = (UnionHtmlBean) h5View.getTag();
        h5View.tvTitle.setText(bean.getAppName());
        h5View.tvDesc.setText(bean.getAppSubName());

        int open = bean.getHotStatus();
        long endTime = bean.getHotEndTime();
        String picUrl = bean.getHotpic();
        // The badge shows only when hot status is 1, the current time in milliseconds is before
        // the end time and a picture URL exists; a URL ending in .gif is loaded as an animation.
        if (open == 1 && System.currentTimeMillis() < endTime && !TextUtils.isEmpty(picUrl)) {
            h5View.ivHotIcon.setVisibility(VISIBLE);
            if (picUrl.endsWith(".gif")) {
                ImageLoader.loadGif(mContext, picUrl, h5View.ivHotIcon);
            } else {
                ImageLoader.loadImage(mContext, picUrl, h5View.ivHotIcon);
            }
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the tile.
            h5View.ivHotIcon.setVisibility(INVISIBLE);
        }

        float radius = mContext.getResources().getDimension(R.dimen.unionlib_html_module_round);
        // Square tiles use the app icon and every other type uses the long icon; a null type also
        // counts as long.
        String imgUrl = "1".equals(h5View.getViewType()) ? bean.getAppIcon() : bean.getAppLongIcon();
        ImageLoader.loadRoundImage(mContext, imgUrl, radius, h5View.ivBackground);

        h5View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ifSso of 0 shows a loading dialog and passes it to openTarget; any other
                // value opens the website URL in a web view.
                if (bean.getIfSso() == 0) {
                    LoadingDialog loadingDialog = new LoadingDialog(mContext);
                    loadingDialog.setMessage("打开中...");
                    loadingDialog.show();
                    UnionUtils.openTarget(bean, loadingDialog);
                } else {
                    UnionUtils.openWebView(bean.getAppName(), bean.getAppSubName(), bean.getWebSiteUrl(), "",
                            bean.getAppKey(), bean.getReleaseScope(),bean.getAppIcon(), "3");
                }
            }
        });

    }

    protected int getItemSpacing() {
        return itemSpacing;
    }

    protected int getLineSpacing() {
        return lineSpacing;
    }

    protected boolean isSingleLine() {
        return singleLine;
    }

    /**
     * 确定所有子View的位置 ， 这个流式布局的处理是按行先后顺序一行一行的放，不会调换顺序
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        // X coordinate of the right content edge, relative to this view's left; children start at
        // the left padding.
        int lineWidth = r - l - paddingRight;

        int childLeft = paddingLeft;
        int childTop = paddingTop;
        // 上一个子视图的底部，换行时新行从这里加行距开始
        int bottom = paddingTop;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            int leftMargin = 0;
            int rightMargin = 0;
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                MarginLayoutParams margin = (MarginLayoutParams) layoutParams;
                leftMargin = MarginLayoutParamsCompat.getMarginStart(margin);
                rightMargin = MarginLayoutParamsCompat.getMarginEnd(margin);
            }

            int assumeChildRight = childLeft + leftMargin
                    + child.getMeasuredWidth();
            // Same rule as onMeasure: a child that would cross the right edge starts a new line at
            // the bottom of the child placed last plus lineSpacing, so a line's height follows its
            // last child, not its tallest.
            if (!singleLine && assumeChildRight > lineWidth) {
                childTop = bottom + lineSpacing;

                childLeft = paddingLeft;
            }
            child.layout(childLeft + leftMargin, childTop, childLeft + leftMargin
                            + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());

            // The gap follows every child, and a wrap resets childLeft to the left padding.
            childLeft += leftMargin + rightMargin + child.getMeasuredWidth()
                    + itemSpacing;
            bottom = childTop + child.getMeasuredHeight();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfWidthMode = MeasureSpec.getMode(widthMeasureSpec);

        int selfHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int selfHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Under an UNSPECIFIED width no child crosses Integer.MAX_VALUE minus the padding, so
        // everything stays on one line.
        int accommodateWidth = (selfWidthMode != MeasureSpec.AT_MOST && selfWidthMode != MeasureSpec.EXACTLY
                ? Integer.MAX_VALUE : selfWidth) - getPaddingRight();

        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        int childBottom = childTop;
        int childRight = 0;

        int maxChildRight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            if (child instanceof UnionH5View) {
                // 一行四个正方形格子，长方形格子占两格宽
                int cellWidth = (int) ((selfWidth - getPaddingLeft() - getPaddingRight() - itemSpacing * 3) / 4.0f);
                int longCellWidth = cellWidth * 2 + itemSpacing;
                UnionH5View h5View = (UnionH5View) child;
                int widthSpec = "1".equals(h5View.getViewType()) ? MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(longCellWidth, MeasureSpec.EXACTLY);
                child.measure(widthSpec, MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY));
            } else {
                // Other children are measured by the standard ViewGroup rule against this view's
                // own specs, ignoring margins.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }

            int leftMargin = 0;
            int rightMargin = 0;
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                MarginLayoutParams margin = (MarginLayoutParams) layoutParams;
                leftMargin = margin.leftMargin;
                rightMargin = margin.rightMargin;
            }

            int assumeChildRight = childLeft + leftMargin + child.getMeasuredWidth();
            // The wrap decision mirrors onLayout so the measured size matches the placement; with
            // wrapping off every child stays on the first line.
            if (assumeChildRight > accommodateWidth && !isSingleLine()) {
                childLeft = getPaddingLeft();

                childTop = childBottom + lineSpacing;
            }

            childRight = childLeft + leftMargin + child.getMeasuredWidth();
            childBottom = childTop + child.getMeasuredHeight();

            if (childRight > maxChildRight) {
                maxChildRight = childRight;
            }

            childLeft += leftMargin + rightMargin + child.getMeasuredWidth()
                    + itemSpacing;
        }

        // Width is the farthest child right edge and height the bottom of the last placed child,
        // each then limited by its spec mode through getMeasuredDimension.
        int maxLineWidth = getMeasuredDimension(selfWidth, selfWidthMode,
                maxChildRight);
        setMeasuredDimension(maxLineWidth, getMeasuredDimension(
                selfHeightSize, selfHeightMode, childBottom));
    }

    protected void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    protected void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    /**
     * 设置数据
     *
     * @param data 数据源
     * @param layouts 各item的布局类型
     */
    public void setUnionHtmlData(List<UnionHtmlBean> data, List<UnionH5Layout> layouts) {
        // A null list keeps the current tiles, while an empty list removes them all.
        if (data == null) {
            return;
        }
        removeAllViews();
        int layoutSize = layouts == null ? 0 : layouts.size();
        for (int i = 0; i < data.size(); i++) {
            UnionHtmlBean bean = data.get(i);
            UnionH5View h5View = new UnionH5View(mContext);
            h5View.setTag(bean);
            String viewType = "1";
            // Layouts are matched by index; a bean past the end of layouts or with a null entry
            // gets type "1", e.g. five beans and three layouts make the last two square.
            if (layoutSize >= i + 1) {
                UnionH5Layout layout = layouts.get(i);
                if (layout != null) {
                    viewType = layout.getType();
                }
            }
            h5View.setViewType(viewType);
            setItemData(h5View);
            addView(h5View);
        }

    }

    public void stopGif() {

    }

}
