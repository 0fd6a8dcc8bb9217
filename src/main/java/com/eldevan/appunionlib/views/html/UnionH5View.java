/*
 * Builds a rounded item tile from an inflated layout holding a background image, a title, a
 * description and a hot badge, exposed as public fields for the flow layout to fill. Its viewType
 * string selects a square tile for "1" and a long one otherwise; the tile only stores it. While
 * measuring, the badge width is set to 35% of the tile height.
 */
package com.eldevan.appunionlib.views.html;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.utils.UnionUtils;

/**
 * @Package: com.eldevan.appunionlib.views.html 作用：自定义H5Item页面
 */
@Keep
public class UnionH5View extends RelativeLayout {
    //item背景view
    public ImageView ivBackground;
    //item标题view
    public TextView tvTitle;
    //item文案view
    public TextView tvDesc;
    //item热点标识view
    public ImageView ivHotIcon;
    //item视图类型："1"：正方形icon，其他：长方形icon
    private String viewType =  "1";

    public UnionH5View(Context context, String viewType) {
        this(context, null, 0);
        // Assigned after the chained constructor has inflated the layout, which does not read
        // viewType.
        this.viewType = viewType;
    }

    public UnionH5View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnionH5View(Context context) {
        this(context, null, 0);
    }

    public UnionH5View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.unionlib_html_item_view, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        UnionUtils.setRoundOutline(this);

        ivBackground = findViewById(R.id.iv_background);
        tvTitle = findViewById(R.id.tv_title);
        tvDesc = findViewById(R.id.tv_desc);
        ivHotIcon = findViewById(R.id.iv_hot);

    }

    private void setHotIconLayoutParams(int height) {
        if (ivHotIcon == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = ivHotIcon.getLayoutParams();

        // E.g. a 200 px tall tile gives a 70 px badge width; only the width changes, the height
        // stays as the layout declares it.
        int size = (int) (height * 0.35);
        layoutParams.width = size;
        ivHotIcon.setLayoutParams(layoutParams);
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Skipped for a zero height, as under an unspecified spec; the badge params change before
        // super.onMeasure so the children are measured with the new width.
        if (height > 0) {
            setHotIconLayoutParams(height);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
