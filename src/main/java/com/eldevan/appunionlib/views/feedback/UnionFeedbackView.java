/*
 * Clickable card for one feedback item. The constructor inflates the layout into this view and
 * listens for taps anywhere on it. setData stores the item and shows its title, subtitle and
 * picture. A tap opens the dialog matching the item's type and passes the item in.
 */
package com.eldevan.appunionlib.views.feedback;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.bean.UnionFeedbackBean;
import com.eldevan.appunionlib.image.ImageLoader;
import com.eldevan.appunionlib.utils.UnionUtils;
import com.eldevan.appunionlib.views.dialogs.EvaluateDialog;
import com.eldevan.appunionlib.views.dialogs.EvaluateEditDialog;
import com.eldevan.appunionlib.views.dialogs.EvaluateIdeaDialog;

/**
 * 问卷条目：点击按类型打开评分("1")、满意/建议("2")、文字("3")对话框
 */
@Keep
public class UnionFeedbackView extends RelativeLayout implements View.OnClickListener {

    private ImageView ivPic;
    private TextView tvTitle;
    private TextView tvSubtitle;
    private UnionFeedbackBean feedback;

    public UnionFeedbackView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.unionlib_feedback_view, this, true);
        ivPic = findViewById(R.id.iv_feedback_pic);
        tvTitle = findViewById(R.id.tv_feedback_title);
        tvSubtitle = findViewById(R.id.tv_feedback_subtitle);
        setOnClickListener(this);
    }

    public void setData(UnionFeedbackBean bean) {
        // Stored before the views are filled because onClick reads it; a null bean throws at
        // getTitle.
        feedback = bean;
        tvTitle.setText(bean.getTitle());
        tvSubtitle.setText(bean.getSubTitle());
        ImageLoader.loadImage(getContext(), bean.getPictureName(), ivPic);
    }

    @Override
    public void onClick(View v) {
        // Taps before setData, or taps UnionUtils judges too quick after the last click, do
        // nothing.
        if (feedback == null || UnionUtils.isRapidClick()) {
            return;
        }
        String type = feedback.getType();
        // Type strings other than "1", "2" and "3" open nothing; calling equals on the literal
        // keeps a null type from throwing.
        if ("1".equals(type)) {
            EvaluateDialog dialog = new EvaluateDialog(getContext());
            dialog.setFeedback(feedback);
            dialog.show();
        } else if ("2".equals(type)) {
            EvaluateIdeaDialog dialog = new EvaluateIdeaDialog(getContext());
            dialog.setFeedback(feedback);
            dialog.show();
        } else if ("3".equals(type)) {
            EvaluateEditDialog dialog = new EvaluateEditDialog(getContext());
            dialog.setFeedback(feedback);
            dialog.show();
        }
    }
}
