/*
 * Shows an agreement dialog that cannot be cancelled and reports whether the user agrees or
 * disagrees. Agreement titles that appear in the body text become links to their web pages. The
 * constructor inflates the layout and sizes the window. showAgreement then sets the title and
 * builds a SpannableString in which each child agreement title found in the content becomes a
 * clickable, underlined black span that opens its URL. Button clicks notify the OnAgreeListener
 * given to setAgreeListener and post a call log entry. Only the disagree path dismisses the dialog
 * itself.
 */
package com.eldevan.appunionlib.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.bean.PrivacyAgreementBean;
import com.eldevan.appunionlib.utils.UnionUtils;
import com.eldevan.appunionlib.utils.WebActivityLauncher;

import java.util.List;

/**
 * 隐私政策弹窗
 */
public class PrivacyAgreementDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private int dialogWidth;
    private TextView titleView;
    private TextView contentView;
    private OnAgreeListener listener;

    public PrivacyAgreementDialog(@NonNull Context context) {
        super(context, R.style.unionlibPrivacyDialogStyle);
        this.context = context;
        // initViews must come first, since updateWindowLayout applies the width it computes.
        initViews();
        updateWindowLayout();
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(
                R.layout.unionlib_dialog_privacy_agreement, null);
        root.findViewById(R.id.tv_agree).setOnClickListener(this);
        root.findViewById(R.id.tv_unagree).setOnClickListener(this);
        titleView = root.findViewById(R.id.tv_title);
        contentView = root.findViewById(R.id.tv_content);

        // 对话框宽度为屏幕宽度的90%
        dialogWidth = (int) (UnionUtils.getScreenWidth(getContext()) * 0.9);
        setContentView(root);
        setCancelable(false); // 取消手动关闭弹窗功能
    }

    private void updateWindowLayout() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = dialogWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    /**
     * 设置协议内容
     */
    public void showAgreement(@NonNull PrivacyAgreementBean data) {
        PrivacyAgreementBean.Agreement agreement = data.getAgreement();
        String content = agreement.getTermsContent();
        // Empty content returns early and leaves both the title and the body unchanged.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // 设置协议标题
        titleView.setText(agreement.getTermsTitle());

        SpannableString spannableString = new SpannableString(content);
        List<PrivacyAgreementBean.Agreement> agreementList = agreement.getAgreementList();
        // A null or empty child list still shows the content, only without clickable spans.
        if (agreementList != null && agreementList.size() > 0) {
            for (PrivacyAgreementBean.Agreement childAgreement : agreementList) {
                String termsTitle = childAgreement.getTermsTitle(); // 标题
                // Only the first occurrence of each title gets a link, because indexOf returns the
                // earliest match. For content "see A and A" with child title "A", the span covers
                // index 4 up to 5 exclusive. Each child title must be non-null, since
                // String.contains rejects null.
                if (content.contains(termsTitle)) {
                    int startIndex = content.indexOf(termsTitle);
                    // 设置可点击的协议标题
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            // 跳转对应的隐私协议页面
                            WebActivityLauncher.startAgreementWeb(context,
                                    childAgreement.getTermsUrl(), "");
                            UnionUtils.postCallLog("24", "", "");
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            // Calling super first applies the default link styling, and the color
                            // and underline set next then override it.
                            super.updateDrawState(ds);
                            ds.setColor(UnionUtils.getColor(getContext(), R.color.unionlib_color_black));
                            ds.setUnderlineText(true);
                        }
                    }, startIndex, startIndex + termsTitle.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // 需要设置，不然ClickableSpan不生效
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // setMovementMethod also makes the view focusable, so the next step turns focus off again.
        contentView.setText(spannableString);
        // 取消contentView的焦点
        contentView.setFocusable(false);
    }

    public void setAgreeListener(OnAgreeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        String apiBiz;
        if (id == R.id.tv_agree) {
            // 同意协议
            if (listener != null) {
                // Agreeing leaves the dialog open. Because it cannot be cancelled, it closes only
                // if the listener or another caller dismisses it.
                listener.onAgreeChosen(true);
            }
            apiBiz = "25";

        } else if (id == R.id.tv_unagree) {
            // 不同意协议
            if (listener != null) {
                listener.onAgreeChosen(false);
            }
            // Disagreeing notifies the listener first, then dismisses.
            dismiss();
            apiBiz = "26";

        } else {
            // Clicks from any other view return without logging.
            return;
        }
        UnionUtils.postCallLog(apiBiz, "", "");
    }

    /**
     * Receives true for agree and false for disagree.
     */
    public interface OnAgreeListener {
        void onAgreeChosen(boolean agree);
    }
}
