/*
 * Collects a satisfied or not-satisfied choice plus optional text for a feedback question and
 * submits it to the backend. The two choice views work as a radio pair through their selected
 * state: onClick toggles that state and submit reads it to get the satisfaction flag. setFeedback
 * supplies the question and must come before submitting. The submit path shows a blocking loading
 * dialog and disables the submit view during the request. Its callback either re-enables the view
 * on failure or closes the dialog on success.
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
 * 评价意见弹窗
 */
public class EvaluateIdeaDialog extends BaseDialog implements View.OnClickListener {

    private int dialogWidth;
    private EditText editText;
    private TextView evaluationNotes;
    /**
     * Choice views that exclude each other. initViews selects one and every click selects one and
     * clears the other, so exactly one is selected at any time.
     */
    private TextView satisfiedView, notSatisfiedView;
    private View submitView;
    private UnionFeedbackBean feedback;

    public EvaluateIdeaDialog(@NonNull Context context) {
        super(context, R.style.unionlibEvaluateDialogStyle);
        initViews();
        updateWindowLayout();
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(
                R.layout.unionlib_dialog_evaluates_idea, null);
        root.findViewById(R.id.iv_close).setOnClickListener(this);
        submitView = root.findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);
        satisfiedView = root.findViewById(R.id.tv_satisfied);
        notSatisfiedView = root.findViewById(R.id.tv_not_satisfied);
        satisfiedView.setOnClickListener(this);
        notSatisfiedView.setOnClickListener(this);
        evaluationNotes = root.findViewById(R.id.tv_evaluation_notes);
        editText = root.findViewById(R.id.et_evaluation_txt);

        // 对话框宽度为屏幕宽度的90%
        dialogWidth = (int) (UnionUtils.getScreenWidth(getContext()) * 0.9);
        // Satisfied is preselected, so a user who only taps submit sends a positive rating with
        // whatever text is present.
        satisfiedView.setSelected(true);
        notSatisfiedView.setSelected(false);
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
        // Nothing is sent until setFeedback has supplied a question.
        if (feedback == null) {
            return;
        }
        int questionId = feedback.getQuestionId();
        // 是否满意 传递1表示满意，0不满意
        int satisfactionDegree = satisfiedView.isSelected() ? 1 : 0;
        String answer = editText.getText().toString().trim();
        // Text is required only for a negative rating. Satisfied with empty text submits 1 and an
        // empty answer, while not satisfied with empty text stops at a toast.
        if (satisfactionDegree == 0 && TextUtils.isEmpty(answer)) {
            ToastUtil.showToast(context, "");
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage("");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // Disabled during the request to stop duplicate submissions. It is re-enabled only on
        // failure, since success dismisses the dialog.
        submitView.setClickable(false);
        UnionRequests.submitEvaluation(questionId,
                feedback.getType(), 0, satisfactionDegree, answer, new ResultCallback<Boolean>() {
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
        // Posted as soon as the request is issued, regardless of its outcome.
        UnionUtils.postCallLog("", "", "");
    }

    /**
     * Null input is ignored, so any earlier feedback and note text stay in place.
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
            submit(); // 提交评价内容到后台

        } else if (id == R.id.tv_satisfied) {
            // 满意
            satisfiedView.setSelected(true);
            notSatisfiedView.setSelected(false);

        } else if (id == R.id.tv_not_satisfied) {
            // 不满意
            satisfiedView.setSelected(false);
            notSatisfiedView.setSelected(true);
        }
    }
}
