/*
 * Carousel of Faddish items. setDataList installs a fresh adapter at its initial item and may
 * start a main-thread task that advances one page every 6 seconds. Taps open an item either
 * through the target path with a loading dialog or directly as a web view. Only stopTimer, which
 * setDataList also calls, stops the loop.
 */
package com.eldevan.appunionlib.views.faddish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.eldevan.appunionlib.bean.UnionFaddishBean;
import com.eldevan.appunionlib.utils.LoadingDialog;
import com.eldevan.appunionlib.utils.UnionUtils;

import java.util.List;

/**
 * Faddish 轮播：自动翻页，点击打开活动
 */
@Keep
public class FaddishViewPager extends ViewPager implements FaddishMaxCountPagerAdapter.OnItemClickListener {

    // 与热门活动相同的轮播间隔
    private static final int DELAY = 6000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FaddishMaxCountPagerAdapter mAdapter;

    /**
     * The task reposts itself even after skipping a turn, so a hidden window pauses paging without
     * ending the loop.
     */
    private final Runnable nextPageTask = new Runnable() {
        @Override
        public void run() {
            // 窗口不可见时跳过本次翻页
            if (mAdapter != null && getWindowVisibility() == View.VISIBLE) {
                int next = getCurrentItem() + 1;
                // Past the last page it jumps back without animation. With 3 pages, going from
                // page 1 gives next 2, which scrolls smoothly; going from page 2 gives next 3, so
                // it jumps to getInitItem().
                if (next >= mAdapter.getCount()) {
                    setCurrentItem(mAdapter.getInitItem(), false);
                } else {
                    setCurrentItem(next, true);
                }
            }
            mHandler.postDelayed(this, DELAY);
        }
    };

    public FaddishViewPager(Context context) {
        super(context);
    }

    public FaddishViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * isAct 与热门活动的含义相同：为 true（面板打开前的本地数据）时不立即轮播。
     */
    public void setDataList(List<UnionFaddishBean> dataList, boolean isAct) {
        // Cleared first so that repeated calls never leave two timers running.
        stopTimer();
        mAdapter = new FaddishMaxCountPagerAdapter(dataList, new FaddishViewHolder());
        mAdapter.setItemClickListener(this);
        setPageTransformer(false, new FaddishTransformer(0.85f, 1.0f));
        setAdapter(mAdapter);
        setCurrentItem(mAdapter.getInitItem(), false);
        // One item has nothing to page through, so no timer starts.
        if (!isAct && dataList.size() > 1) {
            mHandler.postDelayed(nextPageTask, DELAY);
        }
    }

    public void stopTimer() {
        mHandler.removeCallbacks(nextPageTask);
    }

    @Override
    public void onItemClick(UnionFaddishBean bean) {
        // Only ifSso 0 shows the loading dialog, which is handed to openTarget with the item; any
        // other value opens the web view directly.
        if (bean.getIfSso() == 0) {
            LoadingDialog dialog = new LoadingDialog(getContext());
            dialog.setMessage("打开中...");
            dialog.show();
            UnionUtils.openTarget(bean, dialog);
        } else {
            UnionUtils.openWebView(bean.getActivityTitle(), bean.getActivitySubTitle(),
                    bean.getActivityUrl(), "", bean.getAppKey(), bean.getReleaseScopeName(),
                    bean.getActivityIcon(), "14");
        }
    }
}
