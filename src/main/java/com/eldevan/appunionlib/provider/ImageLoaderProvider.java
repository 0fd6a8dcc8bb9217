package com.eldevan.appunionlib.provider;

import android.content.Context;
import android.support.annotation.Keep;
import android.widget.ImageView;

/**
 * 图片加载器提供者
 */
@Keep
public abstract class ImageLoaderProvider {

    /**
     * 显示图片
     * @param context     context
     * @param imageFile   图片地址
     * @param placeholder 占位符
     * @param imageView   目标控件
     */
    public abstract void displayImage(Context context, Object imageFile, int placeholder, ImageView imageView);

    /**
     * 显示图片
     * @param context   context
     * @param imageFile 图片地址
     * @param imageView 目标控件
     */
    public abstract void displayImage(Context context, Object imageFile, ImageView imageView);

    /**
     * 显示圆角图片
     *
     * @param context     context
     * @param imageFile   图片地址
     * @param radius      角度
     * @param placeholder placeholder 占位符
     * @param imageView   目标控件
     */
    public abstract void displayRoundImage(Context context, Object imageFile, float radius, int placeholder, ImageView imageView);

    /**
     * 显示圆角图片
     *
     * @param context   context
     * @param imageFile 图片地址
     * @param radius    角度
     * @param imageView 目标控件
     */
    public abstract void displayRoundImage(Context context, Object imageFile, float radius, ImageView imageView);
}
