/*
 * Creates and binds the card view for one carousel item. createView inflates the layout, sets its
 * outline and caches the child views, and onBind fills them from the item. Only the most recently
 * created view is cached, so onBind must follow the createView call for the same page, as both
 * pager adapters do.
 */
package com.eldevan.appunionlib.views.faddish;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.bean.UnionFaddishBean;
import com.eldevan.appunionlib.image.ImageLoader;
import com.eldevan.appunionlib.utils.UnionUtils;

/**
 * Faddish 条目视图
 */
@Keep
public class FaddishViewHolder implements ViewHolder<UnionFaddishBean> {

    private View mView;
    private ImageView imageView;
    private TextView tvTitle;
    private TextView tvReleaseScope;

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.unionlib_faddish_item_view, null);
        UnionUtils.setRoundOutline(view);
        imageView = view.findViewById(R.id.iv_background);
        tvTitle = view.findViewById(R.id.tv_title);
        tvReleaseScope = view.findViewById(R.id.tv_release_scope_name);
        mView = view;
        return view;
    }

    @Override
    public void onBind(Context context, int position, UnionFaddishBean data) {
        // The tag holds the position the adapter passes in. That is the virtual page index for the
        // max-count adapter and the padded-list index for the other adapter.
        mView.setTag(position); // 记录条目位置
        ImageLoader.loadCornerImage(context, data.getActivityIcon(), 0.0F, imageView);
        tvTitle.setText(data.getActivityTitle());
        tvReleaseScope.setText(data.getReleaseScopeName());
    }
}
