/*
 * Builds the recommendation panel: it inflates one layout, looks up its sections, and fills them
 * from data objects the host pushes in through setRecommendData, setBindInfoData and
 * setActOtherConfigData, hiding any section whose list is null or empty. Login state flows in
 * through setUserInfoAction, onEnter or the login dialog; updateUI and updateUILogout swap the
 * login text for a greeting and star row, publish the user id, and reloadMsg refetches messages
 * and the unread flag. The slide methods animate the whole view and start or stop the looping
 * arrow frame animations. messageCenterUrl, aiData and mUnionUserInfo are shared by the data
 * setters and the click handlers, so clicks before any data arrives open pages with null values.
 */
package com.eldevan.appunionlib.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldevan.appunionlib.EldeVanUnionLib;
import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.bean.AIData;
import com.eldevan.appunionlib.bean.SelectableAppView;
import com.eldevan.appunionlib.bean.UnionActOtherData;
import com.eldevan.appunionlib.bean.UnionAppBean;
import com.eldevan.appunionlib.bean.UnionBindInfoData;
import com.eldevan.appunionlib.bean.UnionFaddishBean;
import com.eldevan.appunionlib.bean.UnionFeedbackBean;
import com.eldevan.appunionlib.bean.UnionH5Layout;
import com.eldevan.appunionlib.bean.UnionHtmlBean;
import com.eldevan.appunionlib.bean.UnionRecommendData;
import com.eldevan.appunionlib.bean.UnionUserInfo;
import com.eldevan.appunionlib.bean.UnionUserLevel;
import com.eldevan.appunionlib.bean.ValueRecord;
import com.eldevan.appunionlib.common.EldeVanUnion;
import com.eldevan.appunionlib.http.ResultCallback;
import com.eldevan.appunionlib.image.ImageLoader;
import com.eldevan.appunionlib.listener.OnLoginListener;
import com.eldevan.appunionlib.listener.OnUserTokenListener;
import com.eldevan.appunionlib.request.UnionRequests;
import com.eldevan.appunionlib.utils.UnionUtils;
import com.eldevan.appunionlib.utils.WebActivityLauncher;
import com.eldevan.appunionlib.views.ai.UnionAIView;
import com.eldevan.appunionlib.views.app.UnionAppView;
import com.eldevan.appunionlib.views.app.UnionAppViewGroup;
import com.eldevan.appunionlib.views.dialogs.UnionLoginDialog;
import com.eldevan.appunionlib.views.faddish.FaddishViewGroup;
import com.eldevan.appunionlib.views.feedback.UnionFeedbackView;
import com.eldevan.appunionlib.views.hotact.UnionHotActView;
import com.eldevan.appunionlib.views.html.UnionHtmlFlowLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

/**
 * Keep tells the build's code shrinker to retain this class, so hosts can create it from layouts
 * or by reflection.
 */
@Keep
public class UnionRecommendView extends RelativeLayout implements View.OnClickListener {

    /**
     * Time each arrow frame is shown, in milliseconds; with all three frames loaded one loop of an
     * arrow takes 3 × 500 = 1500 ms.
     */
    private static final int ANIMATION_DURATION = 500;
    /**
     * The enter methods show exactly one of these two containers: leftEnter shows the right one
     * and rightEnter shows the left one.
     */
    private RelativeLayout rlLeftExit, rlRightExit;
    // 箭头
    private ImageView ivArrowRight, ivArrowLeft;
    // AI评测
    private UnionAIView aiView;
    // 移动内容区域
    private ScrollView scrollView;
    // 登录文本
    private TextView tvLogin;
    // 问候消息
    private TextView tvWelcomeMsg;
    // 星星
    private LinearLayout llStarGroup;
    // Html
    private TextView tvHtmlTitle;
    private UnionHtmlFlowLayout gvHtmlGroup;
    // 应用
    private TextView tvAppTitle;
    private UnionAppViewGroup gvAppGroup;
    // 活动
    private UnionHotActView rlActivity;
    // 消息
    private LinearLayout llMsgSwitcher;
    private UnionTextSwitcher textSwitcherMsg;
    // 消息喇叭
    private ImageView ivSpeaker;
    // 消息未读标记
    private View viewUnreadCount;
    // 建议
    private TextView tvFeedback;
    private LinearLayout llFeedback;
    // 广告
    private FaddishViewGroup faddishViewGroup;

    /**
     * Built once in initViews and set as the arrow backgrounds; the enter methods restart them and
     * both exit methods stop both.
     */
    private AnimationDrawable animationDrawableLeft, animationDrawableRight;

    private Context mContext;
    /**
     * Null while logged out; onEnter uses the null state to decide whether to load the stored
     * user, and goAIWebView passes it on to the AI page.
     */
    private UnionUserInfo mUnionUserInfo;

    /**
     * Stays null until setRecommendData or setActOtherConfigData supplies it; both message click
     * paths pass it to the web launcher.
     */
    private String messageCenterUrl;
    /**
     * Set by the same two data setters; goAIWebView opens nothing while it is null.
     */
    private AIData aiData;

    public UnionRecommendView(Context context) {
        this(context, null);
    }

    public UnionRecommendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * mContext must be assigned before initViews, which uses it to inflate the layout and load
     * drawables.
     */
    public UnionRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
    }

    /**
     * Each call makes a new view because one view can only have one parent; queryUserLevel adds
     * one per whole star.
     */
    private ImageView createStarImageView() {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageDrawable(UnionUtils.getDrawableById(mContext, R.mipmap.unionlib_icon_star));
        return imageView;
    }

    /**
     * Reads the record the message switcher currently holds, so the page opened depends on which
     * message was showing when tapped.
     */
    private void go2MessagePage() {
        ValueRecord value = textSwitcherMsg.getCurData();
        if (value != null) {
            // A current record flagged "C" opens the message center with "0", and any other flag
            // opens it with "1". If no record is current, no page opens, but the log call below
            // still runs.
            if ("C".equals(value.getValue())) {
                WebActivityLauncher.startMsgWeb(mContext, "0", messageCenterUrl);
            } else {
                WebActivityLauncher.startMsgWeb(mContext, "1", messageCenterUrl);
            }
        }
        UnionUtils.postCallLog("11", "", "");
    }

    /**
     * Inflation attaches the layout to this view, so every findViewById below only works after it;
     * the animators come after the arrow lookups because they set the arrow backgrounds.
     */
    private void initViews() {
        LayoutInflater.from(mContext).inflate(R.layout.unionlib_eldevan_recommend_view2, this, true);
        setBackground(UnionUtils.getDrawableById(mContext, R.drawable.unionlib_shape_recommend_view_bg));
        // 移动内容区域
        scrollView = findViewById(R.id.unlib_scrollview);
        // 登录文本
        tvLogin = findViewById(R.id.tv_right_login);
        ivSpeaker = findViewById(R.id.iv_speaker);
        // 问候消息
        tvWelcomeMsg = findViewById(R.id.tv_welcome_msg);
        llStarGroup = findViewById(R.id.ll_star_group);
        // The welcome text routes to onClick, but onClick has no branch for its id, so a tap only
        // passes the rapid-click check.
        tvWelcomeMsg.setOnClickListener(this);
        rlLeftExit = findViewById(R.id.rl_left_exit);
        rlRightExit = findViewById(R.id.rl_right_exit);
        ivArrowRight = findViewById(R.id.iv_arrow_right);
        ivArrowLeft = findViewById(R.id.iv_arrow_left);
        // AI评测
        aiView = findViewById(R.id.iv_ai_assessment);
        aiView.setOnClickListener(this);
        // HTML
        tvHtmlTitle = findViewById(R.id.tv_html_title);
        gvHtmlGroup = findViewById(R.id.gv_html_group);
        // Android应用
        tvAppTitle = findViewById(R.id.tv_app_title);
        gvAppGroup = findViewById(R.id.gv_app_group);
        tvFeedback = findViewById(R.id.tv_feedback);
        llFeedback = findViewById(R.id.ll_feedback);
        // 活动
        rlActivity = findViewById(R.id.rl_activity);
        // 登录
        tvLogin.setOnClickListener(this);
        // 消息
        llMsgSwitcher = findViewById(R.id.ll_msg_switcher);
        textSwitcherMsg = findViewById(R.id.text_switcher_message);
        textSwitcherMsg.setOnClickListener(this);
        findViewById(R.id.iv_message_right).setOnClickListener(this);
        viewUnreadCount = findViewById(R.id.view_unread_flag);
        // 广告
        faddishViewGroup = findViewById(R.id.rl_faddish_group);
        // 设置动画
        setLeftAnimator();
        setRightAnimator();
        // The library's login flag decides the initial state; updateUI and updateUILogout toggle
        // the login text later.
        if (EldeVanUnionLib.getInstance().isLoginEnable()) {
            tvLogin.setVisibility(VISIBLE);
        } else {
            tvLogin.setVisibility(GONE);
        }
    }

    /**
     * Runs only with a user whose id is non-empty; the request result replaces the whole star row
     * rather than adding to it.
     */
    private void queryUserLevel() {
        if (mUnionUserInfo != null) {
            if (!TextUtils.isEmpty(mUnionUserInfo.getUserId())) {
                UnionRequests.loadUserLevel(mUnionUserInfo.getUserId(), new ResultCallback<UnionUserLevel>() {
                    @Override
                    public void onSuccess(UnionUserLevel unionUserLevel) {
                        try {
                            // Clearing first keeps stars from piling up when the level is queried
                            // again after a second login.
                            llStarGroup.removeAllViews();
                            double num = unionUserLevel.getStarNum();
                            // The loop counts whole stars: a level of 3.5 adds stars for i = 1, 2,
                            // 3, giving three; 0.5 or 0 adds none.
                            for (int i = 1; i <= num; i++) {
                                llStarGroup.addView(createStarImageView());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        try {
                            // A failed request leaves an empty star row rather than a stale count
                            // from an earlier user.
                            llStarGroup.removeAllViews();
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Fires two independent requests; their callbacks may arrive in either order and each updates
     * only its own part of the panel.
     */
    private void reloadMsg() {
        UnionRequests.loadHomeMessages(new ResultCallback<List<ValueRecord>>() {
            @Override
            public void onSuccess(List<ValueRecord> valueRecords) {
                setMessageList(valueRecords);
            }

            // On failure the switcher keeps whatever list it showed before.
            @Override
            public void onFailure(int code, String errMsg) {

            }
        });
        UnionRequests.loadUnreadCount(new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                setUnreadCount(count);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                // A failed count request is treated as zero, which hides the unread dot.
                setUnreadCount(0);
            }
        });
    }

    private void setAIData(AIData aiData) {
        if (aiView != null) {
            aiView.setAiData(aiData);
        }
    }

    /**
     * The title and the grid are hidden and shown together, so a null or empty list never leaves a
     * bare heading.
     */
    private void setAppsData(List<UnionAppBean> appsData) {
        if (appsData == null || appsData.size() == 0) {
            tvAppTitle.setVisibility(GONE);
            gvAppGroup.setVisibility(GONE);
        } else {
            tvAppTitle.setVisibility(VISIBLE);
            gvAppGroup.setVisibility(VISIBLE);
            gvAppGroup.setUnionAppData(appsData);
        }
    }

    /**
     * actCenterSetScene is passed straight through to the group; the group's action-center URL is
     * set separately by the callers afterwards.
     */
    private void setFaddishData(List<UnionFaddishBean> faddishData, boolean actCenterSetScene) {
        if (faddishData == null || faddishData.size() <= 0) {
            faddishViewGroup.setVisibility(GONE);
        } else {
            faddishViewGroup.setVisibility(VISIBLE);
            faddishViewGroup.setFaddishData(faddishData, actCenterSetScene);
        }
    }

    /**
     * Rebuilds the whole list from scratch on each call, creating one feedback view per bean in
     * list order.
     */
    private void setFeedbackData(List<UnionFeedbackBean> feedbacks) {
        if (feedbacks == null || feedbacks.size() == 0) {
            tvFeedback.setVisibility(GONE);
            llFeedback.setVisibility(GONE);
        } else {
            tvFeedback.setVisibility(VISIBLE);
            llFeedback.setVisibility(VISIBLE);
            llFeedback.removeAllViews();
            // getDimension returns pixels as a float; the int casts below drop any fraction.
            float margin = getContext().getResources().getDimension(R.dimen.unionlib_recommend_item_view_vertical_margin);
            int size = feedbacks.size();
            for (int i = 0; i < size; i++) {
                UnionFeedbackBean feedbackBean = feedbacks.get(i);
                UnionFeedbackView feedbackView = new UnionFeedbackView(getContext());
                feedbackView.setData(feedbackBean);
                // 添加view
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Only the first item gets a top margin, so neighbours are separated by one
                // margin: with 8 px and three items there are 8 px above the first, 8 px between
                // each pair and 8 px after the last.
                params.bottomMargin = (int) margin;
                if (i == 0) {
                    params.topMargin = (int) margin;
                } else {
                    params.topMargin = 0;
                }
                llFeedback.addView(feedbackView, params);
            }
        }
    }

    /**
     * Visibility depends only on the HTML list; the H5 layout list is handed to the flow layout as
     * is, even when null.
     */
    private void setHtmlDatas(List<UnionHtmlBean> htmlData, List<UnionH5Layout> h5LayoutList) {
        if (htmlData == null || htmlData.size() == 0) {
            tvHtmlTitle.setVisibility(GONE);
            gvHtmlGroup.setVisibility(GONE);
        } else {
            tvHtmlTitle.setVisibility(VISIBLE);
            gvHtmlGroup.setVisibility(VISIBLE);
            gvHtmlGroup.setUnionHtmlData(htmlData, h5LayoutList);
        }
    }

    /**
     * Frames whose drawable fails to load are skipped, so the animation may have fewer than three
     * frames or none.
     */
    private void setLeftAnimator() {
        animationDrawableLeft = new AnimationDrawable();
        Drawable drawable1 = UnionUtils.getDrawableById(mContext, R.mipmap.unionlib_content_icon_left1);
        Drawable drawable2 = UnionUtils.getDrawableById(mContext, R.mipmap.unionlib_content_icon_left2);
        Drawable drawable3 = UnionUtils.getDrawableById(mContext, R.mipmap.unionlib_content_icon_left3);
        if (drawable1 != null) {
            animationDrawableLeft.addFrame(drawable1, ANIMATION_DURATION);
        }
        if (drawable2 != null) {
            animationDrawableLeft.addFrame(drawable2, ANIMATION_DURATION);
        }
        if (drawable3 != null) {
            animationDrawableLeft.addFrame(drawable3, ANIMATION_DURATION);
        }
        // A non-one-shot animation loops until stopLeftAnimator stops it.
        animationDrawableLeft.setOneShot(false);
        ivArrowLeft.setBackground(animationDrawableLeft);
    }

    private void setRightAnimator() {
        animationDrawableRight = new AnimationDrawable();
        Drawable drawable1 = UnionUtils.getDrawableById(mContext, R.mipmap.unionlib_content_icon_right1);
        Drawable drawable2 = UnionUtils.getDrawableById(mContext, R.mipmap.unionlib_content_icon_right2);
        Drawable drawable3 = UnionUtils.getDrawableById(mContext, R.mipmap.unionlib_content_icon_right3);
        if (drawable1 != null) {
            animationDrawableRight.addFrame(drawable1, ANIMATION_DURATION);
        }
        if (drawable2 != null) {
            animationDrawableRight.addFrame(drawable2, ANIMATION_DURATION);
        }
        if (drawable3 != null) {
            animationDrawableRight.addFrame(drawable3, ANIMATION_DURATION);
        }
        animationDrawableRight.setOneShot(false);
        ivArrowRight.setBackground(animationDrawableRight);
    }

    /**
     * A new dialog is created per call; on success the listener stores the user, refreshes the
     * panel and messages, then reports the token.
     */
    private void showLoginDialog() {
        UnionLoginDialog unionLoginDialog = new UnionLoginDialog(mContext);
        unionLoginDialog.setLoginResultListener(new UnionLoginDialog.OnLoginResultListener() {
            @Override
            public void onLoginSuccess(UnionUserInfo info) {
                // The user is stored before updateUI so later calls to getCurrentUser, such as in
                // onEnter, see the same user.
                UnionUtils.updateUser(info);
                updateUI(info);
                // 重新获取消息
                reloadMsg();
                OnUserTokenListener userTokenListener = EldeVanUnionLib.getInstance().getUserTokenListener();
                if (userTokenListener != null) {
                    userTokenListener.onUserToken(info.getUserToken());
                }
            }
        });
        unionLoginDialog.show();
    }

    /**
     * Login types other than the built-in dialog and the custom listener do nothing; a custom type
     * with no listener registered also does nothing.
     */
    private void startLogin() {
        int type = EldeVanUnionLib.getInstance().getLoginType();
        if (type == EldeVanUnion.LOGIN_TYPE_ENABLE) {
            showLoginDialog();
        } else if (type == EldeVanUnion.LOGIN_TYPE_CUSTOM) {
            OnLoginListener loginListener = EldeVanUnionLib.getInstance().getLoginListener();
            if (loginListener != null) {
                loginListener.startLogin(mContext);
            }
        }
    }

    private void stopLeftAnimator() {
        // The guard lets this run even when the animation was never started.
        if (animationDrawableLeft != null && animationDrawableLeft.isRunning()) {
            animationDrawableLeft.stop();
        }
    }

    private void stopRightAnimator() {
        if (animationDrawableRight != null && animationDrawableRight.isRunning()) {
            animationDrawableRight.stop();
        }
    }

    /**
     * Takes the user as the panel's current user, switches from login text to greeting and stars,
     * publishes the ids, then queries the star level.
     */
    private void updateUI(UnionUserInfo userInfo) {
        try {
            this.mUnionUserInfo = userInfo;
            tvLogin.setVisibility(GONE);
            tvWelcomeMsg.setVisibility(VISIBLE);
            llStarGroup.setVisibility(VISIBLE);
            // 姓名
            String username = userInfo.getUserName();
            // 性别
            String gender = userInfo.getGender();
            String genderStr;
            // Gender "0" gives "先生", "1" gives "女士", anything else, including null, gives "**";
            // with gender "1" and an empty name the greeting becomes "您好，女士".
            if ("0".equals(gender)) {
                genderStr = "先生";
            } else if ("1".equals(gender)) {
                genderStr = "女士";
            } else {
                genderStr = "**";
            }
            String welcomeMsg;
            if (!TextUtils.isEmpty(username)) {
                welcomeMsg = "您好，" + UnionUtils.getSurname(username) + genderStr;
            } else {
                welcomeMsg = "您好，" + genderStr;
            }
            tvWelcomeMsg.setText(welcomeMsg);
            // The scroll area is anchored below the star row while logged in; updateUILogout
            // anchors it below the message icon instead.
            RelativeLayout.LayoutParams params = (LayoutParams) scrollView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.ll_star_group);
            // 设置用户ID
            EldeVanUnionLib.getInstance().setUserId(userInfo.getUserId());
            UnionUtils.setOldUserId(userInfo.getOldUserId());
            // 查询用户星级
            queryUserLevel();
        } catch (Exception e) {
            // An exception here stops the remaining steps, so the panel can be left partly updated
            // with only the steps before it applied.
            e.printStackTrace();
        }
    }

    /**
     * Mirrors updateUI: clears the user, shows the login text, hides greeting and stars, and
     * blanks both stored ids.
     */
    private void updateUILogout() {
        try {
            mUnionUserInfo = null;
            tvLogin.setVisibility(VISIBLE);
            tvWelcomeMsg.setVisibility(GONE);
            llStarGroup.setVisibility(GONE);
            RelativeLayout.LayoutParams params = (LayoutParams) scrollView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.iv_message_right);
            // 清空用户ID
            EldeVanUnionLib.getInstance().setUserId("");
            // 清空用户Key
            UnionUtils.setOldUserId("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the AI page only once aiData is set, passing the current user or null, but logs the
     * call with code "12" either way.
     */
    public void goAIWebView() {
        if (aiData != null) {
            WebActivityLauncher.startAiWeb(mContext, aiData.getTitle(),
                    aiData.getAiJumpUrl(), aiData.getAiSubTitle(), aiData.getAiShareUrl(),
                    aiData.getAiSharePicUrl(), mUnionUserInfo);
        }
        UnionUtils.postCallLog("12", "", "");
    }

    /**
     * The view is made visible when the slide starts, not before, so it does not flash in place
     * before moving in.
     */
    public void leftEnter(@Nullable final Animation.AnimationListener animListener) {
        rlLeftExit.setVisibility(GONE);
        rlRightExit.setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.unionlib_view_left_enter_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                setVisibility(VISIBLE);
                if (animListener != null) {
                    animListener.onAnimationStart(arg0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                if (animListener != null) {
                    animListener.onAnimationRepeat(arg0);
                }
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Clearing the finished animation leaves the view drawn at its layout position.
                clearAnimation();
                if (animListener != null) {
                    animListener.onAnimationEnd(arg0);
                }
            }
        });
        startAnimation(animation);
        // The left arrow restarts as the slide begins; the right arrow is not started here.
        startLeftAnimator();
    }

    /**
     * Visibility turns GONE only at the end so the view stays drawn while it slides out.
     */
    public void leftExit(@Nullable final Animation.AnimationListener animListener) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.unionlib_view_left_exit_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                if (animListener != null) {
                    animListener.onAnimationStart(arg0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                if (animListener != null) {
                    animListener.onAnimationRepeat(arg0);
                }
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                setVisibility(GONE);
                clearAnimation();
                if (animListener != null) {
                    animListener.onAnimationEnd(arg0);
                }
            }
        });
        startAnimation(animation);
        // Both arrows are stopped as soon as the slide starts, not when it ends.
        stopLeftAnimator();
        stopRightAnimator();
    }

    @Override
    public void onClick(View v) {
        // Repeated taps the utility judges too quick are dropped before any branch runs.
        if (UnionUtils.isRapidClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_right_login) {
            startLogin();
        } else if (id == R.id.text_switcher_message) {
            go2MessagePage();
        } else if (id == R.id.iv_message_right) {
            // Unlike the switcher, the icon always opens the message center with "0" and logs code
            // "10".
            WebActivityLauncher.startMsgWeb(mContext, "0", messageCenterUrl);
            UnionUtils.postCallLog("10", "", "");
        } else if (id == R.id.iv_ai_assessment) {
            goAIWebView();
        }
    }

    /**
     * Loads the stored user only while the panel has none, so entering again after a login changes
     * nothing; exceptions are swallowed.
     */
    public void onEnter() {
        try {
            UnionUserInfo unionUserInfo = UnionUtils.getCurrentUser();
            if (mUnionUserInfo == null && unionUserInfo != null) {
                updateUI(unionUserInfo);
                reloadMsg();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each stop call runs in order inside one try, so an exception from one skips those after it.
     */
    public void onExit() {
        try {
            textSwitcherMsg.stopSwitching();
            gvHtmlGroup.stopGif();
            rlActivity.collapse();
            faddishViewGroup.stopTimer();
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors leftEnter with the exit containers swapped, but its end callback does not clear the
     * animation.
     */
    public void rightEnter(@Nullable final Animation.AnimationListener animListener) {
        rlLeftExit.setVisibility(VISIBLE);
        rlRightExit.setVisibility(GONE);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.unionlib_view_right_enter_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                setVisibility(VISIBLE);
                if (animListener != null) {
                    animListener.onAnimationStart(arg0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                if (animListener != null) {
                    animListener.onAnimationRepeat(arg0);
                }
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (animListener != null) {
                    animListener.onAnimationEnd(arg0);
                }
            }
        });
        startAnimation(animation);
        startRightAnimator();
    }

    /**
     * Mirrors leftExit; the end callback hides the view without clearing the animation.
     */
    public void rightExit(@Nullable final Animation.AnimationListener animListener) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.unionlib_view_right_exit_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                if (animListener != null) {
                    animListener.onAnimationStart(arg0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                if (animListener != null) {
                    animListener.onAnimationRepeat(arg0);
                }
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                setVisibility(GONE);
                if (animListener != null) {
                    animListener.onAnimationEnd(arg0);
                }
            }
        });
        startAnimation(animation);
        stopLeftAnimator();
        stopRightAnimator();
    }

    /**
     * Fills the same sections as setRecommendData except HTML and apps, and always passes false as
     * the scene flag; a null argument changes nothing.
     */
    public void setActOtherConfigData(UnionActOtherData data) {
        if (data != null) {
            try {
                // 消息中心地址
                messageCenterUrl = data.getMessageCenterUrl();
                // 活动中心地址
                rlActivity.setActCenterUrl(data.getActCenterUrl());
                // AI设置
                aiData = data.getAiData();
                setAIData(aiData);
                // 设置活动
                rlActivity.setActivities(false, data.getActDataList(), data.getBackupAct());
                // 设置广告
                setFaddishData(data.getFaddish(), false);
                // 广告中心地址
                faddishViewGroup.setActCenterUrl(data.getActCenterUrl());
                // 设置建议
                setFeedbackData(data.getFeedbackList());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Updates only the HTML and app sections; an exception in the first step skips the app update.
     */
    public void setBindInfoData(UnionBindInfoData data) {
        if (data != null) {
            try {
                // 设置Html
                setHtmlDatas(data.getHtmlDataList(), data.getH5LayoutList());
                /** 设置应用 */
                setAppsData(data.getAppDataList());
            } catch (Exception e) {
            }
        }
    }

    /**
     * An empty list hides the whole message row; otherwise the speaker GIF is loaded before the
     * row is shown.
     */
    public void setMessageList(List<ValueRecord> valueList) {
        if (valueList.size() == 0) {
            llMsgSwitcher.setVisibility(GONE);
        } else {
            // Points at a file in the app's assets folder.
            String speakerUrl = "file:///android_asset/unionlib_icon_speaker.gif";
            ImageLoader.loadImageWithDiskCache(mContext, speakerUrl, ivSpeaker);
            llMsgSwitcher.setVisibility(VISIBLE);
            textSwitcherMsg.setData(valueList);
        }
    }

    /**
     * actCenterSetScene reaches both the activity view and the ad group; all steps share one try,
     * so an exception skips every later section.
     */
    public void setRecommendData(UnionRecommendData data, boolean actCenterSetScene) {
        if (data != null) {
            try {
                // AI设置
                aiData = data.getAiData();
                setAIData(aiData);
                // 消息中心地址
                messageCenterUrl = data.getMessageCenterUrl();
                /** 活动中心地址 */
                rlActivity.setActCenterUrl(data.getActCenterUrl());
                /** 设置Html */
                setHtmlDatas(data.getHtmlDataList(), data.getH5LayoutList());
                /** 设置应用 */
                setAppsData(data.getAppDataList());
                /** 设置活动 */
                rlActivity.setActivities(actCenterSetScene, data.getActDataList(), data.getBackupAct());
                /** 设置广告 */
                setFaddishData(data.getFaddish(), actCenterSetScene);
                // 广告中心地址
                faddishViewGroup.setActCenterUrl(data.getActCenterUrl());
                /** 设置建议 */
                setFeedbackData(data.getFeedbackList());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only a positive count shows the dot; zero and negatives hide it.
     */
    public void setUnreadCount(int count) {
        if (count > 0) {
            viewUnreadCount.setVisibility(VISIBLE);
        } else {
            viewUnreadCount.setVisibility(GONE);
        }
    }

    /**
     * Actions other than "login" and "logout" leave the panel as is, but messages are reloaded in
     * every case.
     */
    public void setUserInfoAction(String action, UnionUserInfo userInfo) {
        if ("logout".equals(action)) {
            updateUILogout();
        } else if ("login".equals(action)) {
            updateUI(userInfo);
        }
        reloadMsg();
    }

    /**
     * Stopping first makes the isRunning check pass, so start is called again even on an animation
     * already in progress.
     */
    public void startLeftAnimator() {
        stopLeftAnimator();
        if (animationDrawableLeft != null && !animationDrawableLeft.isRunning()) {
            animationDrawableLeft.start();
        }
    }

    public void startRightAnimator() {
        stopRightAnimator();
        if (animationDrawableRight != null && !animationDrawableRight.isRunning()) {
            animationDrawableRight.start();
        }
    }

    /**
     * Highlights the grid entry whose tag matches the package, selected when the package is
     * installed; an empty package ends in onError, which does nothing.
     */
    public void updateAppViews(String packageName) {
        Observable.just(packageName)
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<String, ObservableSource<SelectableAppView>>() {
                    @Override
                    public ObservableSource<SelectableAppView> apply(String s) throws Exception {
                        // subscribeOn puts this scan on the main thread, where the app grid's
                        // children change. observeOn below hands each emitted item to the main
                        // thread before viewHighlight touches the view.
                        return Observable.create(new AppHighlightSubscriber(s));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<SelectableAppView>() {
                    @Override
                    public void onNext(SelectableAppView selectableAppView) {
                        try {
                            // Exceptions from the highlight call are swallowed so one bad view
                            // does not end the stream.
                            selectableAppView.getAppView().viewHighlight(selectableAppView.isSelected());
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Scans the app grid's current children each time it is subscribed to and emits one item per
     * matching app view.
     */
    private class AppHighlightSubscriber implements ObservableOnSubscribe<SelectableAppView> {

        private String packageName;

        AppHighlightSubscriber(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void subscribe(ObservableEmitter<SelectableAppView> e) {
            // An empty package or missing grid ends the stream with an error, before any item is
            // emitted.
            if (TextUtils.isEmpty(packageName) || gvAppGroup == null) {
                e.onError(new Exception("packageName or gvAppGroup is null"));
            } else {
                int childCount = gvAppGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = gvAppGroup.getChildAt(i);
                    if (view instanceof UnionAppView) {
                        UnionAppView appView = (UnionAppView) view;
                        Object viewTag = appView.getTag();
                        // Tags are compared with equals, so every child tagged with the same
                        // package emits its own item.
                        if (packageName.equals(viewTag)) {
                            // Installation is checked once per matching view, and the result
                            // becomes that item's selected state.
                            boolean installed = UnionUtils.isPackageInstalled(mContext, packageName);
                            SelectableAppView selectableAppView = new SelectableAppView();
                            selectableAppView.setSelected(installed);
                            selectableAppView.setAppView(appView);
                            e.onNext(selectableAppView);
                        }
                    }
                }
                // Completion follows the full scan even when nothing matched, so the observer gets
                // no items.
                e.onComplete();
            }
        }
    }

}
