/*
 * Rotating grid of up to four hot-activity slots, each an animated image switcher. Slots three and
 * four sit in a second row that is hidden when only two slots are used. setHotActivityData fills
 * the slots from the start of the list and remembers where it stopped. A Timer then fires every
 * six seconds off the UI thread and, while the window is visible, sends a message to a handler
 * that calls performChangeData. That method takes the next items cyclically and swaps each slot's
 * image in a staggered sequence, and taps on a slot open the activity it currently holds.
 */
package com.eldevan.appunionlib.views.hotact;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.bean.UnionActivityBean;
import com.eldevan.appunionlib.utils.LoadingDialog;
import com.eldevan.appunionlib.utils.UnionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 热门活动模块
 *
 */
@Keep
public class UnionActViewGroup extends LinearLayout implements View.OnClickListener {

  /**
   * Message code the timer sends and GroupHandler checks for.
   */
  private final static int HANDLER_WHAT = 1;
  /**
   * Used both as the first delay and as the period of the timer, in milliseconds.
   */
  private final static int DELAY = 6000;

  private List<UnionActivityBean> mActDataList;

  private LinearLayout llActGroup2;

  private UnionActSwitcher actSwitcher1;
  private UnionActSwitcher actSwitcher2;
  private UnionActSwitcher actSwitcher3;
  private UnionActSwitcher actSwitcher4;

  private UnionActivityBean activityBean1;
  private UnionActivityBean activityBean2;
  private UnionActivityBean activityBean3;
  private UnionActivityBean activityBean4;

  private Timer mTimer;
  private GroupHandler mHandler;
  /**
   * Index in mActDataList of the last item put on screen; each rotation starts from the item after
   * it.
   */
  private int currentPosition = 0;

  /**
   * Advances and returns the index with wrap-around, so successive calls walk the list cyclically.
   * For a five-item list at position 3, the next four calls give 4, 0, 1, 2. Requires mActDataList
   * to be non-null.
   */
  private int getNextPosition() {
    currentPosition = currentPosition < (mActDataList.size() - 1) ? (currentPosition + 1) : 0;
    return currentPosition;
  }

  public UnionActViewGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
    // The handler binds to the looper of the thread constructing the view, which is where timer
    // messages and the staggered image swaps run.
    mHandler = new GroupHandler(this);
  }

  public UnionActViewGroup(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public UnionActViewGroup(Context context) {
    this(context, null);
  }

  /**
   * Slots one and two are used without a null check, so they must already be filled. Slots three
   * and four are skipped when empty, as in the two-slot layout. A zero ifSso shows a loading
   * dialog and hands it to openTarget; any other value opens the activity in a web view.
   */
  private void goHotActivity(int position) {
    UnionActivityBean activityBean = null;
    if (position == 1) {
      activityBean = this.activityBean1;
    } else if (position == 2) {
      activityBean = this.activityBean2;
    } else if (position == 3) {
      if ((activityBean = this.activityBean3) == null) {
        return;
      }
    } else if (position == 4) {
      if ((activityBean = this.activityBean4) == null) {
        return;
      }
    } else {
      return;
    }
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

  private void initViews(Context context) {
    inflate(context, R.layout.unionlib_hot_activity_view_group, this);
    setOrientation(VERTICAL);
    llActGroup2 = findViewById(R.id.ll_act_group2);
    actSwitcher1 = findViewById(R.id.switcher_act1);
    actSwitcher2 = findViewById(R.id.switcher_act2);
    actSwitcher3 = findViewById(R.id.switcher_act3);
    actSwitcher4 = findViewById(R.id.switcher_act4);

    actSwitcher1.setOnClickListener(this);
    actSwitcher2.setOnClickListener(this);
    actSwitcher3.setOnClickListener(this);
    actSwitcher4.setOnClickListener(this);
  }

  /**
   * Returns the beans now on screen in slot order so the expand grid can leave them out; the two
   * optional slots are added only when set.
   */
  public List<UnionActivityBean> getCurrentShowData() {
    List<UnionActivityBean> list = new ArrayList<>();
    list.add(activityBean1);
    list.add(activityBean2);
    if (activityBean3 != null) {
      list.add(activityBean3);
    }
    if (activityBean4 != null) {
      list.add(activityBean4);
    }
    return list;
  }

  @Override
  public void onClick(View view) {
    // Maps the tapped switcher to its slot number; clicks from any other view are ignored.
    int id = view.getId();
    int index;
    if (id == R.id.switcher_act1) {
      index = 1;
    } else if (id == R.id.switcher_act2) {
      index = 2;
    } else if (id == R.id.switcher_act3) {
      index = 3;
    } else if (id == R.id.switcher_act4) {
      index = 4;
    } else {
      return;
    }
    goHotActivity(index);
  }

  /**
   * Runs on each timer tick through the handler, and lists of zero or one item never rotate. With
   * two or three items only the first two slots change; with four or more, all four take the next
   * items. Example: five items after the initial fill (position 3) next show items 4, 0, 1, 2. Any
   * exception is swallowed, so a bad tick leaves the slots as they were.
   */
  public void performChangeData() {
    try {
      if (mActDataList == null || mActDataList.size() == 0 || mActDataList.size() == 1) {
        return;
      }
      switch (mActDataList.size()) {
        case 2:
        case 3:
          activityBean1 = mActDataList.get(getNextPosition());
          activityBean2 = mActDataList.get(getNextPosition());
          activityBean3 = null;
          activityBean4 = null;
          break;
        default:
          activityBean1 = mActDataList.get(getNextPosition());
          activityBean2 = mActDataList.get(getNextPosition());
          activityBean3 = mActDataList.get(getNextPosition());
          activityBean4 = mActDataList.get(getNextPosition());
          break;
      }
      // Slot one switches at once and the others follow 500 ms apart, so the images change one
      // after another. The delayed runnables read the bean fields when they run, and slots three
      // and four are scheduled only when filled.
      actSwitcher1.loadNextImage(activityBean1.getActivityIcon());
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          actSwitcher2.loadNextImage(activityBean2.getActivityIcon());
        }
      }, 500);
      if (activityBean3 != null) {
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            actSwitcher3.loadNextImage(activityBean3.getActivityIcon());
          }
        }, 1000);
      }
      if (activityBean4 != null) {
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            actSwitcher4.loadNextImage(activityBean4.getActivityIcon());
          }
        }, 1500);
      }
    } catch (Exception exception) {
      // ignored
    }
  }

  /**
   * Stores the list for later rotation and shows its first items at once, without animation. A
   * one-item list returns before any slot is filled or the timer can start. Two or three items
   * fill two slots, hide the second row and set position 1. Four or more fill all four slots, show
   * the row and set position 3, so the next tick continues from the fifth item or wraps to the
   * first.
   */
  public void setHotActivityData(@NonNull List<UnionActivityBean> actDataList, boolean immediately) {
    mActDataList = actDataList;
    int size = actDataList.size();
    if (size == 1) {
      return;
    }
    if (size == 2 || size == 3) {
      activityBean1 = actDataList.get(0);
      actSwitcher1.loadCurrentImage(activityBean1.getActivityIcon());
      activityBean2 = actDataList.get(1);
      actSwitcher2.loadCurrentImage(activityBean2.getActivityIcon());
      activityBean3 = null;
      activityBean4 = null;
      currentPosition = 1;
      llActGroup2.setVisibility(GONE);
    } else if (size >= 4) {
      activityBean1 = actDataList.get(0);
      actSwitcher1.loadCurrentImage(activityBean1.getActivityIcon());
      activityBean2 = actDataList.get(1);
      actSwitcher2.loadCurrentImage(activityBean2.getActivityIcon());
      activityBean3 = actDataList.get(2);
      actSwitcher3.loadCurrentImage(activityBean3.getActivityIcon());
      activityBean4 = actDataList.get(3);
      actSwitcher4.loadCurrentImage(activityBean4.getActivityIcon());
      llActGroup2.setVisibility(VISIBLE);
      currentPosition = 3;
    }
    // When immediately is false, the caller must call startTimer later for the slots to rotate.
    if (immediately) {
      startTimer();
    }
  }

  /**
   * Does nothing while a timer exists, so repeated calls never create a second one. The visibility
   * check runs on the timer thread and skips ticks while the window is hidden, without cancelling
   * the timer.
   */
  public void startTimer() {
    if (mTimer == null) {
      mTimer = new Timer();
      mTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          if (getWindowVisibility() != View.VISIBLE) {
            return;
          }
          mHandler.sendEmptyMessage(HANDLER_WHAT);
        }
      }, DELAY, DELAY);
    }
  }

  /**
   * A cancelled Timer cannot be scheduled again, so the field is cleared to let startTimer build a
   * fresh one.
   */
  public void stopTimer() {
    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }
  }

  /**
   * Holds the view only weakly, so messages still queued do not keep it alive; once the view has
   * been collected, messages are dropped.
   */
  private static class GroupHandler extends Handler {

    private final WeakReference<UnionActViewGroup> groupRef;

    GroupHandler(UnionActViewGroup group) {
      groupRef = new WeakReference<>(group);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      UnionActViewGroup group = groupRef.get();
      if (group == null) {
        return;
      }
      switch (msg.what) {
        case HANDLER_WHAT:
          group.performChangeData();
          break;
      }
    }
  }
}
