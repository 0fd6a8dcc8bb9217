/*
 * Shows a rating dialog with ten numbered score buttons, a notes line and a submit button, sized
 * to 90% of the screen width. Callers construct it and then call setFeedback to supply the
 * question; without feedback, submit does nothing. Tapping a score selects every button up to it.
 * Submitting reads the highest selected button's tag as the score and sends it through
 * UnionRequests behind a non-cancelable loading dialog. On success the dialog closes through the
 * base class's toast-then-dismiss helper.
 */
package com.eldevan.appunionlib.views.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.request.UnionRequests;
import com.eldevan.appunionlib.bean.UnionFeedbackBean;
import com.eldevan.appunionlib.http.ResultCallback;
import com.eldevan.appunionlib.utils.LoadingDialog;
import com.eldevan.appunionlib.utils.ToastUtil;
import com.eldevan.appunionlib.utils.UnionUtils;

public class EvaluateDialog extends BaseDialog implements View.OnClickListener{
    private View submitView;
    private TextView notesView;
    private LinearLayout scoringGroup;
    /**
     * Set in initViews, which the constructor runs before adjustWindow reads it; with the calls
     * swapped, adjustWindow would set a window width of 0.
     */
    private int dialogWidth;

    private UnionFeedbackBean feedback;

    public EvaluateDialog(@NonNull Context context) {
        super(context, R.style.unionlibEvaluateDialogStyle);
        initViews();
        adjustWindow();
    }

    /**
     * Builds one square score button whose tag holds its score as an Integer, which
     * submitEvaluation later reads back. Only button 1 drops its left margin and only button 10
     * drops its right margin, so each gap between neighbours is 1 dp plus 1 dp.
     */
    private TextView createScoreButton(final int score, int buttonSize) {
        TextView textView = new TextView(getContext());
        textView.setTag(score);
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(UnionUtils.getDrawableById(getContext(), R.drawable.unionlib_selector_text_scoring));
        textView.setTextColor(UnionUtils.getColor(getContext(), R.color.unionlib_color_white));
        textView.setText(score + "");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        if (1 == score) {
            params.leftMargin = 0;
        } else {
            params.leftMargin = UnionUtils.dpToPx(getContext(), 1);
        }
        if (10 == score) {
            params.rightMargin = 0;
        } else {
            params.rightMargin = UnionUtils.dpToPx(getContext(), 1);
        }
        textView.setLayoutParams(params);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int childCount = scoringGroup.getChildCount();
                // Selection is cumulative: tapping score 4 selects children 0 to 3 and clears 4 to
                // 9, so the selected buttons always form a prefix of the row.
                for (int i = 1; i <= childCount; i++) {
                    if(i <= score){
                        scoringGroup.getChildAt(i - 1).setSelected(true);
                    } else {
                        scoringGroup.getChildAt(i - 1).setSelected(false);
                    }
                }
            }
        });
        return textView;
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.unionlib_dialog_evaluates, null);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        submitView = rootView.findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);
        notesView = rootView.findViewById(R.id.tv_evaluation_notes);

        scoringGroup = rootView.findViewById(R.id.ll_scoring_button_group);
        dialogWidth = (int) (UnionUtils.getScreenWidth(getContext()) * 0.9);
        int margin = UnionUtils.dpToPx(getContext(), 2);
        // Subtracts 10 dp of padding on each side and nine 2 dp gaps. For example, if the screen
        // is 1080 px and dpToPx returns 30 for 10 dp and 6 for 2 dp, then dialogWidth is 972 and
        // the total is 972 - 60 - 54 = 858. Integer division then gives buttons of 85 px.
        int totalButtonWidth = dialogWidth - UnionUtils.dpToPx(getContext(), 10) * 2 - margin * 9;
        int buttonSize = totalButtonWidth / 10;
        for (int i = 1; i <= 10; i++) {
            scoringGroup.addView(createScoreButton(i, buttonSize));
        }
        setContentView(rootView);
    }

    /**
     * Skipped when getWindow returns null; the style's default size is kept then.
     */
    private void adjustWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = dialogWidth;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    private void submitEvaluation() {
        if (feedback == null) {
            return;
        }

        int questionId = feedback.getQuestionId();
        String type = feedback.getType();
        int scoringButtonCount = this.scoringGroup.getChildCount();
        int score = 0;
        View child;
        // Scans from the highest button down and takes the first selected one; because selection
        // is a prefix, that is the tapped score. If nothing is selected, the score stays 0 and
        // submission stops after a toast.
        for (int i = scoringButtonCount - 1; i >= 0; i--) {
            child = this.scoringGroup.getChildAt(i);
            if (child.isSelected()) {
                score = (int) child.getTag();
                break;
            }
        }

        if (score == 0) {
            ToastUtil.showToast(context, "");
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage("");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // Disabled while the request runs to block duplicate submissions; only onFailure enables
        // it again, since success closes the dialog.
        submitView.setClickable(false);

        UnionRequests.submitEvaluation(questionId, type, score, 0, "", new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                loadingDialog.dismiss();
                showMessageAndDismiss();
            }

            @Override
            public void onFailure(int code, String message) {
                submitView.setClickable(true);
                loadingDialog.dismiss();
                ToastUtil.showToast(context, "");
            }
        });
        // Posted as soon as the request is issued, whatever its outcome.
        UnionUtils.postCallLog("", "", "");
    }

    /**
     * A null argument is ignored and keeps any earlier feedback; the question text fills the notes
     * view.
     */
    public void setFeedback(UnionFeedbackBean feedback) {
        if (feedback == null){
            return;
        }
        this.feedback = feedback;
        notesView.setText(feedback.getQuestionContent());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            this.dismiss();
        } else if (id == R.id.tv_submit) {
            submitEvaluation();
        }
    }
}
