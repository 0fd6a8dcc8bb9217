/*
 * Expanded grid of hot-activity images that works as a flow layout. onMeasure sizes every visible
 * child to half the inner width minus one item gap, at a 1.8 aspect ratio. It wraps to a new row
 * whenever the next child would pass the right padding, and onLayout places children with the same
 * wrap rule. setHotActivityData only stores the full list; showAll rebuilds the children from it,
 * leaving out items already on screen, and hide removes them again. The expanding flag records
 * which of the two ran last.
 */
package com.eldevan.appunionlib.views.hotact;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.bean.UnionActivityBean;
import com.eldevan.appunionlib.image.ImageLoader;
import com.eldevan.appunionlib.utils.LoadingDialog;
import com.eldevan.appunionlib.utils.UnionUtils;

import java.util.List;

@Keep
public class UnionHotActGroup extends ViewGroup {

  /**
   * Set by showAll and cleared by hide; the parent panel reads it to decide which of the two to
   * call next.
   */
  private boolean expanding = false;
  /**
   * Initialised after the super constructor has run, so resources are available; it is the corner
   * radius for every loaded image.
   */
  private float radius = getResources().getDimension(R.dimen.unionlib_html_module_round);
  private List<UnionActivityBean> mActDataList;
  /**
   * When true, children never wrap and stay on one row, even past the right edge.
   */
  private boolean singleLine = false;
  /**
   * 模块间纵向距离
   */
  private int lineSpacing;
  /**
   * 模块间水平距离
   */
  private int itemSpacing;

  public UnionHotActGroup(Context context) {
    this(context, null);
  }

  public UnionHotActGroup(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public UnionHotActGroup(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    loadFromAttributes(context, attrs);
  }

  /**
   * Builds one grid cell for the bean. Its match-parent params are overridden by the exact size
   * onMeasure gives every child, and as plain LayoutParams they carry no margins. A tap opens this
   * same bean.
   */
  private ImageView createActItemView(UnionActivityBean bean) {
    ImageView expandImageView = new ImageView(getContext());
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    expandImageView.setLayoutParams(params);
    expandImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    UnionUtils.setRoundOutline(expandImageView);
    ImageLoader.loadCornerImage(getContext(), bean.getActivityIcon(), radius, expandImageView);
    expandImageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        goHotActivity(bean);
      }
    });
    return expandImageView;
  }

  /**
   * Chooses the final size for one axis. An exact spec wins, an at-most spec caps the children's
   * extent, and an unspecified spec takes the children's extent as it is.
   */
  private static int getMeasuredDimension(int size, int mode, int childrenSize) {
    switch (mode) {
      case MeasureSpec.EXACTLY:
        return size;
      case MeasureSpec.AT_MOST:
        return Math.min(childrenSize, size);
    }
    return childrenSize;
  }

  /**
   * Same rule as the rotating slots: a zero ifSso opens the target behind a loading dialog, and
   * any other value opens a web view.
   */
  private void goHotActivity(UnionActivityBean activityBean) {
    if (activityBean.getIfSso() == 0) {
      LoadingDialog dialog = new LoadingDialog(getContext());
      dialog.setMessage("打开中...");
      dialog.show();
      UnionUtils.openTarget(activityBean, dialog);
    } else {
      UnionUtils.openWebView(activityBean.getActivityTitle(),
          activityBean.getActivitySubTitle(), activityBean.getActivityUrl(),
          "", activityBean.getAppKey(), activityBean.getReleaseScopeName(),
          activityBean.getActivityIcon(), "6");
    }
  }

  /**
   * Both gaps fall back to the same dimension resource when the attribute is absent, and the typed
   * array is recycled once both are read.
   */
  private void loadFromAttributes(Context context, AttributeSet attributeSet) {
    int defaultSpacing = (int) getResources().getDimension(R.dimen.unionlib_recommend_view_space);
    TypedArray array = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.UnionHtmlFlowLayout, 0, 0);
    lineSpacing = array.getDimensionPixelSize(R.styleable.UnionHtmlFlowLayout_lineSpacing, defaultSpacing);
    itemSpacing = array.getDimensionPixelSize(R.styleable.UnionHtmlFlowLayout_itemSpacing, defaultSpacing);
    array.recycle();
  }

  public boolean expanding() {
    return this.expanding;
  }

  /**
   * @return 内部Item的横向间距
   */
  protected int getItemSpacing() {
    return itemSpacing;
  }

  /**
   * @return 两行间的垂直间距
   */
  protected int getLineSpacing() {
    return lineSpacing;
  }

  public void hide() {
    removeAllViews();
    expanding = false;
  }

  protected boolean isSingleLine() {
    return this.singleLine;
  }

  /**
   * Must wrap exactly where onMeasure did, or children would land outside the measured height. It
   * uses start and end margins where onMeasure uses left and right ones; these agree for the
   * margin-less cells this view creates.
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    if (getChildCount() == 0) {
      return;
    }
    int limitWidth;
    // Right edge available to children in the view's own coordinates: its width minus the right
    // padding.
    limitWidth = right - left - getPaddingRight();
    int x = getPaddingLeft();
    int y = getPaddingTop();
    // 上一个child的底边
    int lastBottom = getPaddingTop();
    View child;
    for (int index = 0; index < getChildCount(); ++index) {
      child = getChildAt(index);
      if (child.getVisibility() != GONE) {
        LayoutParams layoutParams = child.getLayoutParams();
        int marginLeft = 0;
        int marginRight;
        if (layoutParams instanceof MarginLayoutParams) {
          MarginLayoutParams marginParam = (MarginLayoutParams) layoutParams;
          marginLeft = MarginLayoutParamsCompat.getMarginStart(marginParam);
          marginRight = MarginLayoutParamsCompat.getMarginEnd(marginParam);
        } else {
          marginRight = 0;
        }
        if (((x + marginLeft) + child.getMeasuredWidth()) > limitWidth && !singleLine) {
          //这个位置放不下了，需要换行
          x = getPaddingLeft();
          // A new row starts one line gap below the previous child's bottom; since every cell has
          // the same height, that is the bottom of the row above.
          y = lastBottom + lineSpacing;
        }

        lastBottom = y + child.getMeasuredHeight();
        child.layout(x + marginLeft, y,
            x + marginLeft + child.getMeasuredWidth(), lastBottom);

        //水平位置移动child的宽度 + 左右margin + 两个view之间的间距
        x = x + marginLeft + marginRight + child.getMeasuredWidth() + itemSpacing;
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Worked example: an exact width of 720, no padding and a 20 item gap give cells 350 wide and
    // 194 high (350 / 1.8, truncated). The first cell ends at 350. The second starts at 370 and
    // ends at 720, which fits. The third would end at 1090, so it wraps to y = 194 + line gap.
    int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int limitWidth;
    // Any bounded width spec caps a row at its size; an unspecified one leaves rows unbounded.
    switch (widthMode) {
      case MeasureSpec.AT_MOST:
      case MeasureSpec.EXACTLY:
        limitWidth = selfWidth;
        break;
      default:
        limitWidth = Integer.MAX_VALUE;
    }
    int x = getPaddingLeft();
    int y = getPaddingTop();
    int rightLimit = limitWidth - getPaddingRight();
    int childWidth = (int) ((selfWidth - getPaddingLeft() - getPaddingRight() - itemSpacing) / 2f);
    float ratio = 1.8f;
    int childHeight = (int) (childWidth / ratio);
    int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
    int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
    View child;
    int usedWidth = 0;
    // Tracks the bottom of the last placed child. Bottom padding is never added, so the content
    // height ends at the last row's bottom edge.
    int totalHeight = getPaddingTop();
    int leftMargin;
    int rightMargin;
    for (int index = 0, count = getChildCount(); index < count; ++index) {
      child = getChildAt(index);
      if (child.getVisibility() == GONE) {
        continue;
      }
      child.measure(childWidthSpec, childHeightSpec);
      LayoutParams layoutParams = child.getLayoutParams();
      if (layoutParams instanceof MarginLayoutParams) {
        MarginLayoutParams marginParam = (MarginLayoutParams) layoutParams;
        leftMargin = marginParam.leftMargin;
        rightMargin = marginParam.rightMargin;
      } else {
        leftMargin = 0;
        rightMargin = 0;
      }
      if (((x + leftMargin) + child.getMeasuredWidth()) > rightLimit && !isSingleLine()) {
        x = getPaddingLeft();
        y = lineSpacing + totalHeight;
      }
      int childRight = x + leftMargin + child.getMeasuredWidth();
      totalHeight = y + child.getMeasuredHeight();

      // Widest right edge seen across all rows, used as the content width.
      usedWidth = usedWidth > childRight ? usedWidth : childRight;
      x += leftMargin + rightMargin + child.getMeasuredWidth() + itemSpacing;
    }
    setMeasuredDimension(getMeasuredDimension(selfWidth, widthMode, usedWidth),
        getMeasuredDimension(selfHeight, heightMode, totalHeight));
  }

  /**
   * Only stores the list; nothing is shown until showAll.
   */
  public void setHotActivityData(@NonNull List<UnionActivityBean> actDataList) {
    mActDataList = actDataList;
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
   * Adds one cell for each stored item not found in showList, matched with List.contains, so items
   * now in the rotating slots are not repeated. An empty or missing list still marks the grid as
   * expanding and leaves it empty.
   */
  public void showAll(List<UnionActivityBean> showList) {
    removeAllViews();
    if (mActDataList == null || mActDataList.size() == 0) {
      expanding = true;
      return;
    }
    for (UnionActivityBean activityBean : mActDataList) {
      if (showList.contains(activityBean)) {
        continue;
      }
      addView(createActItemView(activityBean));
    }
    expanding = true;
  }
}
