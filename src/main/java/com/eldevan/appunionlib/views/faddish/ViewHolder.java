/*
 * Carousel page contract: createView builds a view and onBind fills it for one position.
 */
package com.eldevan.appunionlib.views.faddish;

import android.content.Context;
import android.view.View;

/**
 * 轮播条目视图：createView 创建视图，onBind 绑定数据
 */
public interface ViewHolder<T> {

    View createView(Context context);

    void onBind(Context context, int position, T data);
}
