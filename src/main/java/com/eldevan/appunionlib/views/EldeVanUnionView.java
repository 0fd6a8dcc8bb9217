/*
 * Shows a full-size overlay with a draggable floating logo that expands into a recommendation
 * panel and collapses back to the logo. Construction inflates the layout and picks the logo
 * background from a color key. It then waits for the first layout pass with real sizes before
 * placing the logo from saved, custom or default margins. A short tap opens the panel, while
 * dragging moves the logo inside a clamped area and releasing snaps it to the nearer side and
 * saves the position. Opening animates the panel in from the logo's side and then loads dates,
 * messages and unread counts; closing reverses this. Event-bus subscriptions and a package
 * broadcast receiver live from attach to detach.
 */
package com.eldevan.appunionlib.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.request.UnionRequests;
import com.eldevan.appunionlib.bean.ApkInstallEvent;
import com.eldevan.appunionlib.bean.KeyValuePair;
import com.eldevan.appunionlib.bean.MsgEvent;
import com.eldevan.appunionlib.bean.UnionActOtherData;
import com.eldevan.appunionlib.bean.UnionBindInfoData;
import com.eldevan.appunionlib.bean.UnionRecommendData;
import com.eldevan.appunionlib.bean.UserLoginEvent;
import com.eldevan.appunionlib.bean.ValueRecord;
import com.eldevan.appunionlib.http.ResultCallback;
import com.eldevan.appunionlib.listener.AnimationEndAdapter;
import com.eldevan.appunionlib.utils.ApkInstallBroadCastReceiver;
import com.eldevan.appunionlib.utils.DownloadManager;
import com.eldevan.appunionlib.utils.Logger;
import com.eldevan.appunionlib.utils.SharedPrefsUtil;
import com.eldevan.appunionlib.utils.UnionDataParser;
import com.eldevan.appunionlib.utils.UnionRxBus;
import com.eldevan.appunionlib.utils.UnionUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

@Keep
public class EldeVanUnionView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "EldeVanUnionView";
    /**
     * The floating logo. Its layout params are shared through startLayoutParams by dragging,
     * snapping, resizing and initial placement.
     */
    private UnionLogoView rlStart;

    /**
     * Offset between the finger's raw position and the logo's margins, captured on ACTION_DOWN so
     * the logo keeps its grab point while moving.
     */
    private int xDelta, yDelta;
    /**
     * Cached by updateStartViewMargin and read by the drag clamp; they stay 0 until the first
     * placement, and the public margin setters use that to tell whether placement has happened.
     */
    private int parentWidth, parentHeight, startViewWidth, startViewHeight;
    /**
     * Raw touch positions at down and up, compared to tell a tap from a drag.
     */
    private int startX, endX, startY, endY;
    /**
     * Static and mutable, so setMarginBoundary changes the edge gap for every instance, including
     * placement, clamping and snapping.
     */
    private static int MARGIN_BOUNDARY = 10;
    /**
     * A touch that moves less than this many pixels on both axes between down and up counts as a
     * click.
     */
    private static final int BOUNDARY_VALUE = 10;

    /**
     * Placement modes for marginType: DEFAULT uses right edge and vertical middle, ACCURATE uses
     * the custom left and top, SIDE uses the custom top on a chosen edge.
     */
    private static final int DEFAULT = 1;
    private static final int ACCURATE = 2;
    private static final int SIDE = 3;
    /**
     * Divisor for halving widths and heights, separate from ACCURATE although both are 2.
     */
    private static final int AVERAGE = 2;
    private RelativeLayout.LayoutParams startLayoutParams;
    /**
     * 屏幕边缘位置，布局默认在右边
     */
    private boolean onRight = true;
    // 1：默认设置在右边 2：自定义位置设置 3：左右边设置
    private int marginType = DEFAULT;
    /**
     * -1 means unset; such a value fails the positive-margin check in updateStartViewMargin and
     * falls back to the default position.
     */
    private int customLeftMargin = -1, customTopMargin = -1;
    private UnionRecommendView unionRecommendView;

    private Context mContext;
    /**
     * Subscription handles kept so unregisterObserver can release them on detach.
     */
    private Disposable apkInstallObserver, msgCountObserver, userInfoObserver;
    /**
     * Guards openUnionView and closeUnionView so each runs only when the panel is in the opposite
     * state.
     */
    private boolean mUnionViewOpen = false;
    private ApkInstallBroadCastReceiver apkInstallBroadCastReceiver;
    /**
     * Color key chosen from the XML attribute or the setter; initViews and setUnionViewColor map
     * it to a logo background drawable.
     */
    private String unionViewColor;

    public EldeVanUnionView(Context context) {
        this(context, null);
    }

    public EldeVanUnionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every initialization failure is caught and reported here, so inflating this view from XML
     * does not throw even when setup fails part way.
     */
    public EldeVanUnionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            if (attrs != null) {
                initAttrs(context, attrs);
            }
            initViews(context);
        } catch (Exception e) {
            UnionUtils.reportError(e);
        }

    }

    /**
     * Reads the color key from the styleable attributes, falling back to a string resource when
     * the attribute is absent or empty. The TypedArray is recycled afterwards as the framework
     * requires.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EldeVanUnionView, 0, 0);
        unionViewColor = typedArray.getString(R.styleable.EldeVanUnionView_unionViewColor);
        if (TextUtils.isEmpty(unionViewColor)) {
            unionViewColor = context.getString(R.string.CHINA_LIFE_UNION_BLUE);
        }
        typedArray.recycle();
    }


    private void initViews(Context context) {
        // Inflates with attachToRoot true, so the logo and panel become direct children of this
        // layout and are found by the findViewById calls below.
        LayoutInflater.from(context).inflate(R.layout.unionlib_eldevan_union_view, this, true);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mContext = context;

        rlStart = findViewById(R.id.unionlib_rl_start);
        // Same key-to-drawable mapping as setUnionViewColor; unknown keys and an empty key both
        // get the plain logo background.
        if (!TextUtils.isEmpty(unionViewColor)) {
            int drawableId;
            switch (unionViewColor) {
                case "CHINA_LIFE_UNION_BLUE":
                    drawableId = R.drawable.unionlib_shape_logo_view_blue_bg;
                    break;
                case "CHINA_LIFE_UNION_YELLOW":
                    drawableId = R.drawable.unionlib_shape_logo_view_yellow_bg;
                    break;
                case "CHINA_LIFE_UNION_ORANGE":
                    drawableId = R.drawable.unionlib_shape_logo_view_orange_bg;
                    break;
                case "CHINA_LIFE_UNION_GRAY":
                    drawableId = R.drawable.unionlib_shape_logo_view_gray_bg;
                    break;
                default:
                    drawableId = R.drawable.unionlib_shape_logo_view_bg;
                    break;
            }
            rlStart.setBackground(UnionUtils.getDrawableById(context, drawableId));
        } else {
            rlStart.setBackground(UnionUtils.getDrawableById(context, R.drawable.unionlib_shape_logo_view_bg));
        }
        unionRecommendView = findViewById(R.id.unionlib_china_life);
        unionRecommendView.setOnClickListener(this);
        rlStart.setOnClickListener(this);
        unionRecommendView.findViewById(R.id.rl_left_exit).setOnClickListener(this);
        // Kept invisible until translog succeeds, so the logo is not shown before the init request
        // decides whether it should appear.
        rlStart.setVisibility(INVISIBLE);
        // 因为控件实例化之后，宽高为0，所以我们要监听控件的宽高何时确定
        // 我们可以根据获取到的宽高来设置自己的代码逻辑
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int visibility = getVisibility();
                        int width = getWidth();
                        int height = getHeight();
                        int logoWidth = rlStart.getWidth();
                        int logoHeight = rlStart.getHeight();

                        // Layout can run while this view or the logo still measures 0, for example
                        // while hidden. The listener stays registered until all four sizes are
                        // positive, then removes itself so placement runs only once.
                        if (width > 0 && height > 0 && logoWidth > 0 && logoHeight > 0) {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            updateStartViewMargin();
                        }
                        Logger.log(TAG, "EldeVanUnionView onGlobalLayout visibility=" + visibility + ";width=" + width + ";logoWidth=" + logoWidth);

                    }
                });
        // Dragging only works with startLayoutParams set; updateStartViewMargin or
        // setUnionViewSize assigns it first.
        performTouchEvent(rlStart);
        // When silenced, no requests are made and the whole view is set to GONE; otherwise cached
        // recommendations load first and translog decides visibility.
        if (!UnionDataParser.isSilenced()) {
            loadLocalData();
            translog();
        } else {
            sdkSilence();
        }
    }

    /**
     * Runs each time the panel finishes entering. Three independent requests run in parallel, and
     * their callbacks only push results into the panel if it exists.
     */
    private void loadData() {
        UnionRequests.checkChangeDates(new ResultCallback<KeyValuePair>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // When the date check fails, both config requests still run, with empty dates.
                loadUnionData("","");
            }

            @Override
            public void onSuccess(KeyValuePair keyValuePair) {
                String bindDate = keyValuePair.getName();
                String actDate = keyValuePair.getValue();
                loadUnionData(actDate,bindDate);
            }
        });
        UnionRequests.loadHomeMessages(new ResultCallback<List<ValueRecord>>() {
            @Override
            public void onFailure(int errorCode, String msg) {

            }

            @Override
            public void onSuccess(List<ValueRecord> valueRecords) {
                try {
                    if (unionRecommendView != null) {
                        unionRecommendView.setMessageList(valueRecords);
                    }
                } catch (Exception ignored) {

                }
            }
        });

        UnionRequests.loadUnreadCount(new ResultCallback<Integer>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure the badge is reset to 0 rather than left at a previous count.
                if (unionRecommendView != null) {
                    unionRecommendView.setUnreadCount(0);
                }
            }

            @Override
            public void onSuccess(Integer integer) {
                if (unionRecommendView != null) {
                    unionRecommendView.setUnreadCount(integer);
                }
            }
        });

    }

    /**
     * Requests recommendation data and hands it to the panel with a true flag. It runs at
     * construction, before translog, so the panel can be filled before it is first opened.
     */
    private void loadLocalData() {
        UnionRequests.loadRecommend(new ResultCallback<UnionRecommendData>() {
            @Override
            public void onFailure(int errorCode, String msg) {

            }

            @Override
            public void onSuccess(UnionRecommendData unionRecommendData) {
                if (unionRecommendView != null) {
                    unionRecommendView.setRecommendData(unionRecommendData, true);
                }
            }
        });
    }

    /**
     * Fetches the activity config and the bind info, each keyed by its own date from
     * checkChangeDates. The two requests are independent, and failures are ignored.
     */
    private void loadUnionData(String actDate,String bindDate) {
        UnionRequests.fetchOtherConfig(actDate, new ResultCallback<UnionActOtherData>() {
            @Override
            public void onFailure(int errorCode, String msg) {

            }

            @Override
            public void onSuccess(UnionActOtherData data) {
                if (unionRecommendView != null) {
                    unionRecommendView.setActOtherConfigData(data);
                }
            }
        });
        UnionRequests.fetchBindInfo(bindDate, new ResultCallback<UnionBindInfoData>() {
            @Override
            public void onFailure(int errorCode, String msg) {

            }

            @Override
            public void onSuccess(UnionBindInfoData unionBindInfoData) {
                if (unionRecommendView != null) {
                    unionRecommendView.setBindInfoData(unionBindInfoData);
                }
            }
        });
    }

    /**
     * Example: down at raw x 500 with leftMargin 400 gives xDelta 100, and moving to raw x 700
     * sets leftMargin 600 before clamping. Returning true on every event keeps the gesture stream
     * coming to this listener.
     */
    private void performTouchEvent(UnionLogoView view) {
        view.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    final int X = (int) event.getRawX();
                    final int Y = (int) event.getRawY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = (int) event.getRawX();
                            startY = (int) event.getRawY();
                            xDelta = X - startLayoutParams.leftMargin;
                            yDelta = Y - startLayoutParams.topMargin;
                            return true;
                        case MotionEvent.ACTION_UP:
                            endX = (int) event.getRawX();
                            endY = (int) event.getRawY();
                            // Example: down at (300, 800) and up at (305, 806) moves 5 and 6
                            // pixels, both under 10, so it is a click; this calls onClick because
                            // the logo's click listener is this view.
                            if (Math.abs(endX - startX) < BOUNDARY_VALUE && Math.abs(endY - startY) < BOUNDARY_VALUE) {
                                view.performClick();
                            } else {
                                scrollToSide();
                            }
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            int left = X - xDelta;
                            int top = Y - yDelta;
                            // 不能移动到边缘外
                            if (left <= MARGIN_BOUNDARY) {
                                left = MARGIN_BOUNDARY;
                            } else if (left >= parentWidth - startViewWidth - MARGIN_BOUNDARY) {
                                left = parentWidth - startViewWidth - MARGIN_BOUNDARY;
                            }
                            if (top <= MARGIN_BOUNDARY) {
                                top = MARGIN_BOUNDARY;
                            } else if (top >= parentHeight - startViewHeight - MARGIN_BOUNDARY) {
                                top = parentHeight - startViewHeight - MARGIN_BOUNDARY;
                            }
                            startLayoutParams.leftMargin = left;
                            startLayoutParams.topMargin = top;
                            view.setLayoutParams(startLayoutParams);
                            break;
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.getMessage());
                }
                return true;
            }
        });
    }


    /**
     * 设置logo的位置
     *
     * @param leftMargin 自身左边距
     * @param topMargin  自身上边距
     */
    @Keep
    public void setUnionViewMargin(int leftMargin, int topMargin) {
        marginType = ACCURATE;
        this.customLeftMargin = leftMargin;
        this.customTopMargin = topMargin;
        if (parentWidth != 0 && startViewWidth != 0) {
            updateStartViewMargin();
        }
    }

    /**
     * 设置logo的位置
     *
     * @param topMargin  自身上边距
     * @param onTheRight 在右边显示还是左边显示
     */
    @Keep
    public void setUnionViewMargin(int topMargin, boolean onTheRight) {
        marginType = SIDE;
        this.customTopMargin = topMargin;
        onRight = onTheRight;
        if (parentWidth != 0 && startViewWidth != 0) {
            updateStartViewMargin();
        }
    }

    @Keep
    public static void setMarginBoundary(int margin) {
        if (margin > 0) {
            MARGIN_BOUNDARY = margin;
        }
    }

    /**
     * Attached to the panel's enter animation. At its start the logo fades out over 300 ms and is
     * then made invisible. At its end the panel is told it entered and fresh data is requested, so
     * every open reloads.
     */
    private class EnterAnimationListener extends AnimationEndAdapter {
        @Override
        public void onAnimationStart(Animation animation) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(300);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new AnimationEndAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    rlStart.setVisibility(View.INVISIBLE);
                    rlStart.clearAnimation();
                }
            });
            rlStart.startAnimation(alphaAnimation);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (unionRecommendView != null) {
                unionRecommendView.onEnter();
            }
            loadData();
        }
    }

    private class ExitAnimationListener extends AnimationEndAdapter {
        @Override
        public void onAnimationStart(Animation animation) {
            super.onAnimationStart(animation);
            // Cancels every download in the shared manager as soon as the panel starts closing.
            DownloadManager.getInstance().cancelAll();
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
            if (rlStart == null) {
                return;
            }
            // Fades the logo back in over 500 ms after the panel has left, making it visible as
            // the fade begins. The panel's onExit runs only when the fade ends.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new AnimationEndAdapter() {
                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    rlStart.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rlStart.clearAnimation();
                    if (unionRecommendView != null) {
                        unionRecommendView.onExit();
                    }
                }
            });
            rlStart.startAnimation(alphaAnimation);
        }
    }
    //设置logo大小
    @Keep
    public void setUnionViewSize(int width,int height){
        if (startLayoutParams==null){
            startLayoutParams = (RelativeLayout.LayoutParams) rlStart.getLayoutParams();
        }
        startLayoutParams.width = width;
        startLayoutParams.height = height;
        rlStart.setLayoutParams(startLayoutParams);
    }

    //设置logo颜色
    @Keep
    public void setUnionViewColor(String color){
      unionViewColor = color;
      if (rlStart == null) {
            return;
        }
        int drawableId;
        switch (unionViewColor == null ? "" : unionViewColor) {
            case "CHINA_LIFE_UNION_BLUE":
                drawableId = R.drawable.unionlib_shape_logo_view_blue_bg;
                break;
            case "CHINA_LIFE_UNION_YELLOW":
                drawableId = R.drawable.unionlib_shape_logo_view_yellow_bg;
                break;
            case "CHINA_LIFE_UNION_ORANGE":
                drawableId = R.drawable.unionlib_shape_logo_view_orange_bg;
                break;
            case "CHINA_LIFE_UNION_GRAY":
                drawableId = R.drawable.unionlib_shape_logo_view_gray_bg;
                break;
            default:
                drawableId = R.drawable.unionlib_shape_logo_view_bg;
                break;
        }
        rlStart.setBackground(UnionUtils.getDrawableById(mContext, drawableId));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.unionlib_rl_start) {
            openUnionView();
            // Opening from a logo tap also posts a call log with code "2".
            UnionUtils.postCallLog("2", "", "");
        } else if (id == R.id.unionlib_china_life || id == R.id.rl_left_exit) {
            closeUnionView();
        }
    }

    /**
     * Releases all three bus subscriptions and the package receiver. It clears the receiver
     * reference so the next attach registers a new one. Any exception is swallowed so detaching
     * continues.
     */
    private void unregisterObserver() {
        try {
            UnionRxBus.getInstance().unRegister(apkInstallObserver);
            UnionRxBus.getInstance().unRegister(msgCountObserver);
            UnionRxBus.getInstance().unRegister(userInfoObserver);
            if (apkInstallBroadCastReceiver != null && mContext != null) {
                mContext.unregisterReceiver(apkInstallBroadCastReceiver);
            }
            apkInstallBroadCastReceiver = null;
        } catch (Exception ignored) {

        }

    }

    /**
     * Pairs the system package broadcast receiver with a bus subscriber. Install events reach the
     * panel as a package name so it can refresh the affected app entries.
     */
    private void registerApkInstallObserver() {
        registerApkBroadCastReceiver(mContext);
        apkInstallObserver = UnionRxBus.getInstance().register(ApkInstallEvent.class, new Consumer<ApkInstallEvent>() {
            @Override
            public void accept(ApkInstallEvent event) {
                if (unionRecommendView != null) {
                    unionRecommendView.updateAppViews(event.getPackageName());
                }
            }
        });
    }

    private void registerApkBroadCastReceiver(Context context) {
        // The null check prevents registering a second receiver while one is already registered;
        // unregisterObserver resets it.
        if (apkInstallBroadCastReceiver == null) {
            apkInstallBroadCastReceiver = new ApkInstallBroadCastReceiver();
            IntentFilter appInstallFilter = new IntentFilter();
            appInstallFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            appInstallFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            appInstallFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a "package:" data URI, and a filter with data types matches
            // only when a scheme is declared.
            appInstallFilter.addDataScheme("package");
            context.registerReceiver(apkInstallBroadCastReceiver, appInstallFilter);
        }
    }

    /**
     * Placement order: a position saved by a drag wins; otherwise ACCURATE or SIDE values are
     * used, then anything out of range falls back to the right edge at half height. Example:
     * parent 1080x1920, logo 150x150 and boundary 10 give limits 920 and 1760, so the default is
     * left 920 and top 960.
     */
    public void updateStartViewMargin() {
        try {
            parentWidth = getWidth();
            parentHeight = getHeight();
            startViewWidth = rlStart.getWidth();
            startViewHeight = rlStart.getHeight();
            int maxLeftMargin = parentWidth - startViewWidth - MARGIN_BOUNDARY;
            int maxTopMargin = parentHeight - startViewHeight - MARGIN_BOUNDARY;
            int left = SharedPrefsUtil.getInt(mContext, "leftMargin", -1);
            int top = SharedPrefsUtil.getInt(mContext, "topMargin", -1);

            // A missing saved value on either axis discards both, and DEFAULT mode leaves them at
            // -1 so the range check below replaces them.
            if (left < 0 || top < 0) {
                if (marginType == ACCURATE) {
                    left = customLeftMargin;
                    top = customTopMargin;
                } else if (marginType == SIDE) {
                    left = onRight ? maxLeftMargin : MARGIN_BOUNDARY;
                    top = customTopMargin;
                }
            }

            // Margins must be strictly positive and within the limits, so an exact 0 from a setter
            // is replaced by the default position.
            if (left > 0 && top > 0 && top <= maxTopMargin && left <= maxLeftMargin) {
            } else {
                left = maxLeftMargin;
                top = parentHeight / AVERAGE;
            }
            // The side is chosen from where the logo ended up. In the example above, 920 > (1080 -
            // 150) / 2 = 465, so onRight is true and the left-facing animator runs.
            onRight = left > (parentWidth - startViewWidth) / AVERAGE;
            startLayoutParams = (LayoutParams) rlStart.getLayoutParams();
            startLayoutParams.leftMargin = left;
            startLayoutParams.topMargin = top;
            rlStart.setLayoutParams(startLayoutParams);
            if (onRight) {
                rlStart.startLeftAnimator();
            } else {
                rlStart.startRightAnimator();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Snaps to the nearer side after a drag. Example: width 1080 and logo 150 give endMargin 930;
     * a leftMargin of 600 exceeds 465, so the logo animates to 920 on the right, while 300 would
     * go to 10 on the left.
     */
    private void scrollToSide() {
        int left, currentMargin = startLayoutParams.leftMargin, endMargin;
        endMargin = getWidth() - rlStart.getWidth();
        if (currentMargin > endMargin / AVERAGE) {
            left = endMargin - MARGIN_BOUNDARY;
            rlStart.startLeftAnimator();
            onRight = true;
        } else {
            left = MARGIN_BOUNDARY;
            rlStart.startRightAnimator();
            onRight = false;
        }
        // ObjectAnimator finds the layoutLeftMargin property by reflection, so the logo view needs
        // a matching setter; only the horizontal margin is animated.
        ObjectAnimator animator = ObjectAnimator.ofInt(rlStart, "layoutLeftMargin", new int[]{currentMargin, left});
        animator.setDuration(400);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Auto-cancel makes a new snap cancel a running one on the same target and property;
            // it needs API 18, so older devices skip it.
            animator.setAutoCancel(true);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Saves the margins held by the shared params when the snap ends;
                // updateStartViewMargin reads them back later with priority over the placement
                // modes.
                int leftMargin = startLayoutParams.leftMargin;
                int topMargin = startLayoutParams.topMargin;
                SharedPrefsUtil.putInt(mContext, "leftMargin", leftMargin);
                SharedPrefsUtil.putInt(mContext, "topMargin", topMargin);
            }
        });
        animator.start();
    }

    /**
     * Hides both the container and the logo; used when silenced locally or when init reports
     * silence.
     */
    private void sdkSilence() {
        try {
            setVisibility(GONE);
            rlStart.setVisibility(GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the SDK init request, and its result decides whether the logo ever appears. Success
     * shows the logo with its color and the animator for the current side, false hides everything,
     * and a failure hides everything only when the message is "silence".
     */
    private void translog() {
        UnionRequests.initSdk(new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                if ("silence".equals(msg)) {
                    sdkSilence();
                }
            }

            @Override
            public void onSuccess(Boolean success) {
                try {
                    if (success) {
                        rlStart.setLogoColor();
                        if (onRight) {
                            rlStart.startLeftAnimator();
                        } else {
                            rlStart.startRightAnimator();
                        }
                        rlStart.setVisibility(View.VISIBLE);
                    } else {
                        setVisibility(View.GONE);
                        rlStart.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {

                }

            }
        });
    }

    public boolean isUnionViewOpen() {
        return mUnionViewOpen;
    }

    /**
     * 展开布局
     */
    public synchronized void openUnionView() {
        try {
            if (mUnionViewOpen || unionRecommendView == null) {
                return;
            }
            if (onRight) {
                unionRecommendView.rightEnter(new EnterAnimationListener());
            } else {
                unionRecommendView.leftEnter(new EnterAnimationListener());
            }
            mUnionViewOpen = true;
        } catch (Exception e) {
            Logger.log(TAG, e.getMessage());
        }

    }

    /**
     * 关闭布局
     */
    public synchronized void closeUnionView() {
        try {
            if (!mUnionViewOpen) {
                return;
            }
            if (onRight) {
                unionRecommendView.rightExit(new ExitAnimationListener());
            } else {
                unionRecommendView.leftExit(new ExitAnimationListener());
            }
            mUnionViewOpen = false;
        } catch (Exception e) {
            Logger.log(TAG, e.getMessage());
        }
    }

    /**
     * Called on detach so the panel runs its exit handling even if it was open when the view left
     * the window.
     */
    public void destroyViews() {
        unionRecommendView.onExit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.log(TAG, "EldeVanUnionView onAttachedToWindow");
        registerApkInstallObserver();
        msgCountObserver = UnionRxBus.getInstance().register(MsgEvent.class, new Consumer<MsgEvent>() {
            @Override
            public void accept(MsgEvent msgEvent) {
                if (unionRecommendView != null && msgEvent != null) {
                    Logger.log("EldeVanUnion", "未读消息数：" + msgEvent.getUnReadCount());
                    unionRecommendView.setUnreadCount(msgEvent.getUnReadCount());
                }
            }
        });
        userInfoObserver = UnionRxBus.getInstance().register(UserLoginEvent.class, new Consumer<UserLoginEvent>() {
            @Override
            public void accept(UserLoginEvent event) throws Exception {
                if (unionRecommendView != null && event != null) {
                    unionRecommendView.setUserInfoAction(event.getAction(), event.getUnionUserInfo());
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log(TAG, "EldeVanUnionView onDetachedFromWindow");
        unregisterObserver();
        destroyViews();
    }

}
