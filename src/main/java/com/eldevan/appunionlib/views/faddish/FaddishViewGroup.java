/*
 * Holds a carousel pager and a "more" link, and sizes the pager from the group's measured width.
 * Data passed to setFaddishData and calls to stopTimer go straight to FaddishViewPager.
 * setActCenterUrl stores the URL that a tap on the more link opens.
 */
package com.eldevan.appunionlib.views.faddish;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.bean.UnionFaddishBean;
import com.eldevan.appunionlib.utils.UnionUtils;
import com.eldevan.appunionlib.utils.WebActivityLauncher;

import java.util.List;

/**
 * 活动轮播视图组
 */
@Keep
public class FaddishViewGroup extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    private FaddishViewPager faddishViewPager;
    private String actCenterUrl;

    public FaddishViewGroup(Context context) {
        this(context, null);
    }

    public FaddishViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so initViews runs once per instance.
     */
    public FaddishViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.unionlib_faddish_group, this, true);
        faddishViewPager = findViewById(R.id.faddish_view_pager);
        findViewById(R.id.tv_faddish_more).setOnClickListener(this);
    }

    private void setViewPagerLayoutParams(int viewGroupWidth) {
        // For a 1080 px wide group, the pager is 681 px wide and 309 px high.
        int width = (int) (viewGroupWidth * 0.631f);
        int height = (int) (width / 2.2f);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) faddishViewPager.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any navigation or logging.
        if (UnionUtils.isRapidClick()) {
            return;
        }
        if (v.getId() == R.id.tv_faddish_more) {
            // 更多
            WebActivityLauncher.startMsgWeb(mContext, "1", actCenterUrl);
            UnionUtils.postCallLog("15", "", "");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Changing the pager's params before super.onMeasure lets the same pass measure it at the
        // new size. A zero width keeps the old params.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width > 0) {
            setViewPagerLayoutParams(width);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * If this was never called, a tap on the more link passes null to the web launcher.
     */
    public void setActCenterUrl(String actCenterUrl) {
        this.actCenterUrl = actCenterUrl;
    }

    /**
     * isAct is passed through to the pager unchanged.
     */
    public void setFaddishData(@NonNull List<UnionFaddishBean> dataList, boolean isAct) {
        faddishViewPager.setDataList(dataList, isAct);
    }

    public void stopTimer() {
        faddishViewPager.stopTimer();
    }
}
