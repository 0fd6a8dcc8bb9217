/*
 * Login dialog with two forms on flip-animated panels: username with password, and phone with SMS
 * code. A successful login from either form goes through checkAgreement. If the returned user has
 * already agreed to all privacy terms, the registered OnLoginResultListener is told and the dialog
 * closes. Otherwise a PrivacyAgreementDialog opens: agreeing posts agreePrivacy before reporting
 * success, while refusing closes this dialog without notifying anyone. Requesting an SMS code
 * starts a 60-second countdown that keeps the get-code button disabled until the countdown
 * finishes.
 */
package com.eldevan.appunionlib.views.dialogs;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.request.UnionRequests;
import com.eldevan.appunionlib.bean.CodedLabel;
import com.eldevan.appunionlib.bean.PrivacyAgreementBean;
import com.eldevan.appunionlib.bean.UnionUserInfo;
import com.eldevan.appunionlib.http.ResultCallback;
import com.eldevan.appunionlib.utils.LoadingDialog;
import com.eldevan.appunionlib.utils.ToastUtil;
import com.eldevan.appunionlib.utils.UnionUtils;

@Keep
public class UnionLoginDialog extends Dialog implements View.OnClickListener {
    /**
     * The context passed in, used for toasts and the agreement dialog, while the loading dialogs
     * use getContext().
     */
    private Context mContext;
    private EditText etUserName;
    private EditText etPassword;
    private EditText etPhone;
    private EditText etSmsCode;
    private TextView tvGetCode;
    private LinearLayout llFront;
    private LinearLayout llBack;

    /**
     * mFrontSet animates the panel being left and mBackInSet the panel arriving; showRotateAnim
     * retargets both on each flip.
     */
    private AnimatorSet mFrontSet;
    private AnimatorSet mBackInSet;

    private OnLoginResultListener resultListener;
    /**
     * Replaced by a new timer on each successful code request, so onStop cancels only the latest
     * one.
     */
    private MyTimer timer;

    public UnionLoginDialog(@NonNull Context context) {
        super(context, R.style.unionlibLoginDialogStyle);
        this.mContext = context;
        initViews(context);
    }

    /**
     * Sends consent for userInfo and reports login success only when the server replies with code
     * 0. Any other code toasts its label and leaves both dialogs open so the user can retry.
     * Exceptions thrown inside either callback are caught and ignored.
     */
    private void agreeAgreement(final UnionUserInfo userInfo, final PrivacyAgreementDialog dialog) {
        final LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();
        UnionRequests.agreePrivacy(userInfo, new ResultCallback<CodedLabel>() {
            @Override
            public void onSuccess(CodedLabel codedLabel) {
                try {
                    loadingDialog.dismiss();
                    if (codedLabel.getCode() == 0) {
                        if (resultListener != null) {
                            resultListener.onLoginSuccess(userInfo);
                        }
                        // The listener has already run by now; the agreement dialog closes first,
                        // then this one.
                        dialog.dismiss();
                        UnionLoginDialog.this.dismiss();
                    } else {
                        ToastUtil.showToast(mContext, codedLabel.getLabel());
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(int code, String message) {
                try {
                    ToastUtil.showToast(mContext, message);
                    loadingDialog.dismiss();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 检测用户隐私条款是否全部同意，
     *
     * @param userInfo 用户信息
     */
    private void checkAgreement(final UnionUserInfo userInfo) {
        // A missing agreement object stops here after a toast and leaves the dialog open, so no
        // login is reported.
        PrivacyAgreementBean agreementBean = userInfo.getPrivacyAgreementBean();
        if (agreementBean == null) {
            ToastUtil.showToast(mContext, "");
            return;
        }
        if (agreementBean.isAgreeAll()) {
            if (resultListener != null) {
                resultListener.onLoginSuccess(userInfo);
            }
            dismiss();
        } else {
            final PrivacyAgreementDialog agreementDialog = new PrivacyAgreementDialog(mContext);
            agreementDialog.showAgreement(userInfo.getPrivacyAgreementBean());
            agreementDialog.setAgreeListener(new PrivacyAgreementDialog.OnAgreeListener() {
                @Override
                public void onAgreeChosen(boolean isAgreed) {
                    if (isAgreed) {
                        agreeAgreement(userInfo, agreementDialog);
                    } else {
                        // Refusing closes the login dialog without calling the listener, so the
                        // caller gets no login result.
                        dismiss();
                    }
                }
            });
            agreementDialog.show();
        }
    }

    /**
     * Only a phone that is empty after trimming is rejected; any other text is sent as it is. On
     * success the button is made unclickable and MyTimer(60000, 1000) ticks about once a second
     * until onFinish enables it again.
     */
    private void getSmsCode() {
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(mContext, "请输入您的手机号");
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMessage("");
        loadingDialog.show();

        UnionRequests.requestSmsCode(phone, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                loadingDialog.dismiss();
                tvGetCode.setClickable(false);
                timer = new MyTimer(60000, 1000);
                timer.start();
                ToastUtil.showToast(mContext, "验证码已发送");
            }

            @Override
            public void onFailure(int code, String message) {
                loadingDialog.dismiss();
                ToastUtil.showToast(mContext, message);
            }
        });
    }

    /**
     * Both panels live in one layout, and the layout decides which one shows first. Animators and
     * camera distance are set after setContentView. The window is then sized to 85% of the screen
     * width, for example 918 px on a 1080 px screen.
     */
    private void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.unionlib_dialog_login_username, null);
        llFront = rootView.findViewById(R.id.ll_username_login);
        llBack = rootView.findViewById(R.id.ll_smscode_login);
        etUserName = rootView.findViewById(R.id.et_user_name);
        etPassword = rootView.findViewById(R.id.et_password);
        etPhone = rootView.findViewById(R.id.et_phone);
        etSmsCode = rootView.findViewById(R.id.et_sms_code);
        TextView tvUsernameLogin = rootView.findViewById(R.id.tv_user_name_login);
        TextView tvSmsCodeLogin = rootView.findViewById(R.id.tv_smscode_login);
        TextView tvSwitchToSmsCode = rootView.findViewById(R.id.tv_switch_smscode_login);
        TextView tvSwitchToUserName = rootView.findViewById(R.id.tv_switch_username_login);
        tvGetCode = rootView.findViewById(R.id.tv_get_code);

        tvSwitchToSmsCode.setOnClickListener(this);
        tvSwitchToUserName.setOnClickListener(this);
        tvUsernameLogin.setOnClickListener(this);
        tvSmsCodeLogin.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);

        setContentView(rootView);
        loadAnimators();
        setCameraDistance(context);

        Window window = getWindow();
        int winWidth = UnionUtils.getScreenWidth(context);
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (winWidth * 0.85);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /**
     * The loaded sets are reused for every flip; showRotateAnim only changes their targets and
     * listener.
     */
    private void loadAnimators() {
        mFrontSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.unionlib_login_dialog_rotate_front);
        mBackInSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.unionlib_login_dialog_rotate_back);
    }

    /**
     * Checks that the phone and then the code are non-empty after trimming, so only the first
     * missing field is reported. On success the user goes to checkAgreement; on failure the server
     * message is toasted.
     */
    private void phoneLogin() {
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(mContext, "请输入您的手机号");
            return;
        }

        String smsCode = etSmsCode.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.showToast(mContext, "请输入您的验证码");
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMessage("");
        loadingDialog.show();

        UnionRequests.loginByValidateCode(phone, smsCode, new ResultCallback<UnionUserInfo>() {
            @Override
            public void onSuccess(UnionUserInfo unionUserInfo) {
                try {
                    loadingDialog.dismiss();
                    checkAgreement(unionUserInfo);
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(int code, String message) {
                try {
                    loadingDialog.dismiss();
                    ToastUtil.showToast(mContext, message);
                } catch (Exception e) {

                }
            }
        });
        // Posted as soon as the request is issued, whatever its outcome.
        UnionUtils.postCallLog("21", "", "");
    }

    /**
     * Scaling 16000 by display density keeps the perspective of view rotations the same across
     * screens; at density 3 the distance is 48000. Any failure is only printed.
     */
    private void setCameraDistance(Context context) {
        try {
            int distance = 16000;
            float cameraDistance = context.getResources().getDisplayMetrics().density * distance;
            llFront.setCameraDistance(cameraDistance);
            llBack.setCameraDistance(cameraDistance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips between the panels: the panel being left gets mFrontSet and the one being shown gets
     * mBackInSet. Passing true moves from the username panel (llFront) to the SMS panel (llBack).
     * Both panels are visible while the animation runs, and the outgoing one is hidden when it
     * ends.
     */
    private void showRotateAnim(final boolean toSmsCode) {
        mBackInSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                llFront.setVisibility(View.VISIBLE);
                llBack.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                View view = toSmsCode ? llFront : llBack;
                view.setVisibility(View.GONE);
                // Without this removal, each flip would add another listener to the shared set,
                // and an old listener would hide the wrong panel on later flips.
                mBackInSet.removeListener(this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (toSmsCode) {
            mFrontSet.setTarget(llFront);
            mBackInSet.setTarget(llBack);
        } else {
            mFrontSet.setTarget(llBack);
            mBackInSet.setTarget(llFront);
        }

        // Both sets start together so the two halves of the flip run in step.
        mFrontSet.start();
        mBackInSet.start();
    }

    /**
     * Reads both fields before checking them, and reports a missing username before a missing
     * password. The password is trimmed too, so its leading and trailing spaces are never sent.
     */
    private void userNameLogin() {
        String userName = etUserName.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showToast(mContext, "请输入您的用户名");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(mContext, "请输入您的密码");
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMessage("");
        loadingDialog.show();

        UnionRequests.loginByPassword(userName, password, new ResultCallback<UnionUserInfo>() {
            @Override
            public void onSuccess(UnionUserInfo unionUserInfo) {
                try {
                    loadingDialog.dismiss();
                    checkAgreement(unionUserInfo);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int code, String message) {
                try {
                    loadingDialog.dismiss();
                    ToastUtil.showToast(mContext, message);
                } catch (Exception e) {
                }
            }
        });
        // Posted as soon as the request is issued, whatever its outcome.
        UnionUtils.postCallLog("20", "", "");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_switch_smscode_login) {
            showRotateAnim(true);
        } else if (id == R.id.tv_switch_username_login) {
            showRotateAnim(false);
        } else if (id == R.id.tv_user_name_login) {
            userNameLogin();
        } else if (id == R.id.tv_smscode_login) {
            phoneLogin();
        } else if (id == R.id.tv_get_code) {
            getSmsCode();
        }
    }

    @Override
    protected void onStop() {
        // CountDownTimer.cancel does not call onFinish, so after a stop tvGetCode keeps its last
        // count and stays unclickable.
        super.onStop();
        // 关闭对话框时停止倒计时
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Only the latest listener is kept; every call site checks for null, so passing null turns
     * success reporting off.
     */
    public void setLoginResultListener(OnLoginResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * A non-static inner class so it can update tvGetCode on the enclosing dialog.
     */
    @Keep
    class MyTimer extends CountDownTimer {

        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          <p>
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick 方法
         *                          <p>
         *                          例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
         */
        MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressLint("")
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows the whole seconds left; for example, 59400 ms shows 59.
            tvGetCode.setText((millisUntilFinished / 1000) + "");
        }

        @Override
        public void onFinish() {
            // Restores the button's text and makes it clickable again so another code can be
            // requested.
            tvGetCode.setText("");
            tvGetCode.setClickable(true);
        }

    }

    /**
     * Receives the logged-in user once the privacy terms are accepted, either already on the
     * account or through the agreement dialog.
     */
    @Keep
    public interface OnLoginResultListener {
        void onLoginSuccess(UnionUserInfo userInfo);
    }
}
