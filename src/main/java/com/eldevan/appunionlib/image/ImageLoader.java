/*
 * Static helpers that hand image URLs to Glide, either downloading a file synchronously or loading
 * an image asynchronously into an ImageView. Most view loaders follow one pattern: return early
 * with a log when the context is null or the URL is empty, then build a Glide request with a
 * disk-cache strategy and optionally a placeholder or a round-corner transformation. Any exception
 * thrown while starting the request is swallowed. Failures during the asynchronous load itself are
 * handled inside Glide.
 */
package com.eldevan.appunionlib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.FutureTarget;
import com.eldevan.appunionlib.EldeVanUnionLib;
import com.eldevan.appunionlib.R;

import java.io.File;

public class ImageLoader {



    /**
     * 同步加载图片，需要在子线程中执行
     * @param url  图片链接
     * @return 加载的图片文件
     * @throws Exception 超时或下载失败
     */
    public static File downloadFileSync(String url) throws Exception {
        // Uses the application context held by EldeVanUnionLib, so the request is not tied to any
        // activity's lifecycle.
        Context context = EldeVanUnionLib.getInstance().getApplication();
        // downloadOnly fetches the source into Glide's disk cache and yields that cached File; the
        // 100 by 100 size does not resize the file.
        FutureTarget<File> future = Glide.with(context)
                .load(url)
                .downloadOnly(100, 100);
        // get() is given no timeout, so it waits for as long as the download takes.
        return future.get();
    }


    public static void loadImage(Context context, String url, ImageView view) {
        try {
            // Glide.with throws for an activity that has already been destroyed; the catch below
            // swallows that, and the load is simply skipped.
            if (context == null || TextUtils.isEmpty(url)) {
                Log.e("EldeVanUnion","glide load context is null" );
                return;
            }
            // DiskCacheStrategy.ALL caches both the source and the transformed result, so
            // reloading the same URL into a view of the same size can skip the network.
            Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Unlike the other view loaders, this one does not check the URL; concatenating with "" turns
     * a null url into the text "null" before it reaches Glide.
     */
    public static void loadAiImage(Context context, String url, float multiplier,   ImageView view) {
        try {
            if (context == null ) {
                Log.e("EldeVanUnion","glide loadAiImage context is null" );
                return;
            }
            Glide.with(context)
                    .load(""+url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.unionlib_icon_ai)
                    .into(view);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Shows the library's placeholder drawable until the request delivers an image.
     */
    public static void loadCornerImage(Context context, String url, float radius,   ImageView view) {
        try {
            if (context == null || TextUtils.isEmpty(url)) {
                Log.e("EldeVanUnion","glide loadWithCornerFitXY context is null" );
                return;
            }
            Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.unionlib_shape_data_imageview_placeholder)
                    .into(view);
        } catch (Exception e) {
            //ignore
        }
    }


    /**
     * Builds exactly the same request as loadImage.
     */
    public static void loadImageWithDiskCache(Context context, String url,  ImageView view) {
        try {
            if (context == null || TextUtils.isEmpty(url)) {
                Log.e("EldeVanUnion","glide load context is null" );
                return;
            }
            Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * asGif() makes Glide decode the resource as an animated GIF, so a non-GIF resource fails the
     * load. DiskCacheStrategy.SOURCE caches only the downloaded original bytes, and the frames are
     * decoded from those bytes on later loads.
     */
    public static void loadGif(Context context, String url, ImageView view) {
        try {
            if (context == null || TextUtils.isEmpty(url)) {
                Log.e("EldeVanUnion","glide loadGif context is null" );
                return;
            }
            Glide.with(context)
                    .load(url)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(view);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Applies RoundTransformation after decoding. The radius is in pixels of the decoded bitmap,
     * so radius 12 on a 200 by 200 bitmap rounds each corner by 12 pixels.
     */
    public static void loadRoundImage(Context context, String url, float radius, ImageView view) {
        try {
            if (context == null || TextUtils.isEmpty(url)) {
                Log.e("EldeVanUnion","glide loadRoundImage context is null" );
                return;
            }
            Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.unionlib_shape_data_imageview_placeholder)
                    .transform(new RoundTransformation(context, radius))
                    .into(view);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Same request as loadImage, but it returns silently, with no log, on a null context or empty
     * URL, and these checks sit outside the try.
     */
    public static void loadImageSafely(Context context, String url, ImageView view) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        } catch (Exception ignored) {
        }
    }

    /**
     * 圆角裁剪
     */
    private static class RoundTransformation extends BitmapTransformation {
        /**
         * Corner radius in pixels, passed to drawRoundRect as both the x and y radius, so each
         * corner is a circular arc.
         */
        private final float radius;

        /**
         * Passing the context lets Glide's base class look up the shared bitmap pool.
         */
        RoundTransformation(Context context, float radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Works at the source bitmap's own size and does not use outWidth or outHeight, so the
            // output keeps the input's dimensions.
            int w = toTransform.getWidth();
            int h = toTransform.getHeight();
            // Reuses a pooled ARGB_8888 bitmap of this size when one exists; pool.get returns null
            // otherwise, hence the fallback allocation. ARGB_8888 keeps an alpha channel for the
            // cut-off corners.
            Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Drawing a rounded rect with a BitmapShader copies source pixels only inside the
            // shape, and the anti-alias flag smooths the curved edges.
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(result).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache key, so each radius gets its own cached result; for
            // example, radius 8 gives "RoundTransformation8.0".
            return "RoundTransformation" + radius;
        }
    }
}
