/*
 * Shows a dialog, 90% of the screen wide, where the user types a text evaluation for a feedback
 * question and sends it to the backend. The constructor inflates the layout and then sizes the
 * window. setFeedback must be called before submit does anything, because it supplies the question
 * id, the type and the note text. Submitting checks the trimmed text, shows a blocking loading
 * dialog and disables the submit view before calling UnionRequests.submitEvaluation. Its callback
 * then either re-enables the button or closes the dialog.
 */
package com.eldevan.appunionlib.views.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.request.UnionRequests;
import com.eldevan.appunionlib.bean.UnionFeedbackBean;
import com.eldevan.appunionlib.http.ResultCallback;
import com.eldevan.appunionlib.utils.LoadingDialog;
import com.eldevan.appunionlib.utils.ToastUtil;
import com.eldevan.appunionlib.utils.UnionUtils;

/**
 * 评价编辑弹窗
 */
public class EvaluateEditDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Width in pixels, computed in initViews and applied by updateWindowLayout; for example, a
     * 1080 px wide screen gives 972.
     */
    private int dialogWidth;
    private EditText editText;
    private TextView evaluationNotes;
    private View submitView;
    private UnionFeedbackBean feedback;

    public EvaluateEditDialog(@NonNull Context context) {
        super(context, R.style.unionlibEvaluateDialogStyle);
        // Stored in the inherited field that submit later uses for toasts and the loading dialog.
        this.context = context;
        // initViews must run first, because updateWindowLayout reads the dialogWidth that it
        // computes.
        initViews();
        updateWindowLayout();
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(
                R.layout.unionlib_dialog_evaluates_edit, null);
        root.findViewById(R.id.iv_close).setOnClickListener(this);
        submitView = root.findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);
        evaluationNotes = root.findViewById(R.id.tv_evaluation_notes);
        editText = root.findViewById(R.id.et_evaluation_txt);

        // 对话框宽度为屏幕宽度的90%
        dialogWidth = (int) (UnionUtils.getScreenWidth(getContext()) * 0.9);
        setContentView(root);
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

    private void submit() {
        // Without an earlier setFeedback call there is no question to answer, so the click is
        // ignored.
        if (feedback == null) {
            return;
        }
        int questionId = feedback.getQuestionId();
        String answer = editText.getText().toString().trim();
        // Whitespace-only input trims to empty and is rejected with a toast before any request is
        // made.
        if (TextUtils.isEmpty(answer)) {
            ToastUtil.showToast(context, "");
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage("");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // Blocks repeated taps while the request is in flight. Only the failure path makes it
        // clickable again, because success closes the dialog.
        submitView.setClickable(false);
        UnionRequests.submitEvaluation(questionId, feedback.getType(), 0, 0, answer,
                new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(context, "");
                        submitView.setClickable(true);
                    }

                    @Override
                    public void onSuccess(Boolean data) {
                        loadingDialog.dismiss();
                        showMessageAndDismiss();
                    }
                });
        // Runs right after the request is issued, so it is posted whether or not the submission
        // later succeeds.
        UnionUtils.postCallLog("", "" + questionId, "");
    }

    /**
     * A null argument keeps any earlier feedback and note text.
     */
    public void setFeedback(UnionFeedbackBean feedback) {
        if (feedback == null) {
            return;
        }
        this.feedback = feedback;
        evaluationNotes.setText(feedback.getQuestionContent());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            // 关闭按钮
            dismiss();

        } else if (id == R.id.tv_submit) {
            // 提交
            submit(); // 提交评价内容到后台
        }
    }
}
