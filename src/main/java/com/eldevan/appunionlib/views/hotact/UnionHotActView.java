/*
 * Hot-activity panel combining the rotating slots, an expandable grid of the remaining activities,
 * an expand/collapse label and a link to the activity centre. setActivities uses the list size to
 * set the panel's visibility and decide whether the grid is offered. Expanding stops the rotation
 * so the grid's excluded items keep matching the slots, and collapsing through the label restarts
 * it.
 */
package com.eldevan.appunionlib.views.hotact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.bean.UnionActivityBean;
import com.eldevan.appunionlib.utils.UnionUtils;
import com.eldevan.appunionlib.utils.WebActivityLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门活动模块 显示2-4个热门活动
 *
 */
public class UnionHotActView extends RelativeLayout implements View.OnClickListener {

  private TextView expandText;
  private UnionActViewGroup actViewGroup;
  private UnionHotActGroup expandGroup;

  private String actCenterUrl;

  private Context context;


  public UnionHotActView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflateViews(context);
  }

  public UnionHotActView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public UnionHotActView(Context context) {
    this(context, null);
  }

  private void inflateViews(Context context) {
    this.context = context;
    inflate(context, R.layout.unionlib_hot_act_view, this);
    expandText = findViewById(R.id.tv_expanding);
    actViewGroup = findViewById(R.id.ll_hot_act_group);
    expandGroup = findViewById(R.id.vg_act_expand);
    findViewById(R.id.tv_act_more).setOnClickListener(this);
    expandText.setOnClickListener(this);
  }

  /**
   * Expanding passes the slots' current beans so the grid omits them, then stops the timer so
   * those slots stay unchanged while the grid is open.
   */
  private void toggleExpand() {
    if (expandGroup.expanding()) {
      actViewGroup.startTimer();
      expandGroup.hide();
      expandText.setText("展开");
    } else {
      expandGroup.showAll(actViewGroup.getCurrentShowData());
      expandText.setText("收起");
      actViewGroup.stopTimer();
    }
  }

  /**
   * Resets to the collapsed state but, unlike toggleExpand, leaves the rotation stopped; any
   * exception is swallowed.
   */
  public void collapse() {
    try {
      actViewGroup.stopTimer();
      expandGroup.hide();
      expandText.setText("展开");
    } catch (Exception exception) {
      //DO NOTHING
    }
  }

  /**
   * Hides the panel when there is no data, or a single item with no default; a single item is
   * padded with the default so the slots get two. The toggle appears only for three or for more
   * than four items, the sizes that leave items off screen, and the grid gets the unpadded list.
   * Rotation starts at once only when isAct is false.
   */
  public void setActivities(boolean isAct, List<UnionActivityBean> dataList, UnionActivityBean defaultBean) {
    if (dataList == null) {
      setVisibility(GONE);
      return;
    } else {
      int size = dataList.size();
      if (size == 0) {
        setVisibility(GONE);
        return;
      } else if (size == 1 && defaultBean == null) {
        setVisibility(GONE);
        return;
      } else {
        setVisibility(VISIBLE);
      }
      List<UnionActivityBean> list = new ArrayList<>(dataList);
      if (size == 1) {
        list.add(defaultBean);
        expandText.setVisibility(GONE);
      } else if (size == 3 || size > 4) {
        expandText.setVisibility(VISIBLE);
        expandText.setText("展开");
        expandGroup.setHotActivityData(dataList);
      } else {
        expandText.setVisibility(GONE);
      }
      expandGroup.hide();
      actViewGroup.setHotActivityData(list, !isAct);
    }
  }

  @Override
  public void onClick(View view) {
    // Rapid repeat taps are dropped before any action or log. Each handled tap then posts its own
    // action code.
    if (UnionUtils.isRapidClick()) {
      return;
    }
    String action;
    int id = view.getId();
    if (id == R.id.tv_act_more) {
      WebActivityLauncher.startMsgWeb(context, "0", actCenterUrl);
      action = "7";
    } else if (id == R.id.tv_expanding) {
      toggleExpand();
      action = "19";
    } else {
      return;
    }
    UnionUtils.postCallLog(action, "", "");
  }

  public void setActCenterUrl(String actCenterUrl) {
    this.actCenterUrl = actCenterUrl;
  }
}
