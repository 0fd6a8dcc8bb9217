/*
 * Grid item for one recommended app, held at a 268:189 width-to-height ratio, with an icon, texts
 * and download controls that the owning group fills in and drives. showDownloader reveals the
 * download layout and hides it again three seconds later, setProgress feeds the ring progress view
 * and shows the cancel button, and progressViewReset clears both. The download and cancel icons
 * are sized from the item size during measurement, or from the ring radius while they still have
 * no size. viewHighlight hides the progress overlay for apps that are already installed.
 */
package com.eldevan.appunionlib.views.app;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.utils.UnionUtils;
import com.eldevan.appunionlib.views.UnionProgressView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.TimeUnit;

/**
 * 标 题: 列表子项控件<br>
 * 描 述: 推荐应用子项（带有进度条控件）<br>
 */
@Keep
public class UnionAppView extends RelativeLayout {

    public ImageView ivAppIcon;
    public TextView tvAppName;
    public TextView tvAppDesc;
    public UnionProgressView viewLayer;
    private ImageView ivDownloader;
    public ImageView ivDownloaderCancel;
    public LinearLayout llDownloadView;
    public TextView tvApkSize;

    /**
     * Pending auto-hide timer from the last showDownloader(true) call; it is kept so any later
     * call can dispose it before a new one is scheduled.
     */
    private DisposableObserver observer;

    public UnionAppView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Inflates the item layout straight into this view and caches the child references, which
     * every other method uses; tvApkSize is looked up inside the download layout.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.unionlib_recommend_app_item, this, true);

        UnionUtils.setRoundOutline(this);

        ivAppIcon = findViewById(R.id.iv_app_icon);
        tvAppName = findViewById(R.id.tv_app_name);
        tvAppDesc = findViewById(R.id.tv_app_desc);
        viewLayer = findViewById(R.id.view_layer);
        llDownloadView = findViewById(R.id.ll_download);
        tvApkSize = llDownloadView.findViewById(R.id.tv_apk_size);
        ivDownloader = findViewById(R.id.iv_downloader);
        ivDownloaderCancel = findViewById(R.id.iv_downloader_cancel);
    }

    /**
     * 设置子控件布局大小
     */
    private void setChildrenLayoutParams(int width, int height) {
        // Worked example: a 268x189 item gives unit = 189 / 2.5 * 2 = 151.2, so the download icon
        // is (int)(151.2*20/62) = 48 px and the cancel icon (int)(151.2*16/62) = 39 px, each set
        // square by the chained width/height assignment.
        try {
            // 以62为基准，和子项按比例缩放
            float unit = Math.min(width, height) / 2.5f * 2;
            // 下载按钮宽度是20
            int downloadIconWidth = (int) (unit * 20 / 62);
            ViewGroup.LayoutParams downloadParams = ivDownloader.getLayoutParams();
            downloadParams.width = downloadParams.height = downloadIconWidth;
            ivDownloader.setLayoutParams(downloadParams);
            // 取消按钮宽度是16
            int cancelIconWidth = (int) (unit * 16 / 62);
            ViewGroup.LayoutParams cancelParams = ivDownloaderCancel.getLayoutParams();
            cancelParams.width = cancelParams.height = cancelIconWidth;
            ivDownloaderCancel.setLayoutParams(cancelParams);
        } catch (Exception e) {
        }

    }

    public boolean downloading() {
        return viewLayer.downloading();
    }

    public boolean isCancel() {
        // True when the progress view reports a progress of zero or more; the group's overlay
        // click uses this to choose between cancelling the download and forwarding the tap.
        return viewLayer.getProgress() >= 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //得到父容器建议给出的准确测量值size
        int widthSize = getDefaultSize(0, widthMeasureSpec);
        int heightSize = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);

        //得到根据比例计算出来的测量尺寸
        int width = getMeasuredWidth();
        // The height comes from the measured width alone; for example a width of 536 gives
        // (int)(536*189/268f) = 378.
        int height = (int) (width * 189 / 268f);
        //重新计算之后的，宽高的测量规则
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        // Icon sizes are set before super.onMeasure so the children are measured with the new
        // layout params.
        setChildrenLayoutParams(width, height);

        // EXACTLY specs make the RelativeLayout lay its children out inside the ratio-derived box
        // rather than the parent's suggestion.
        super.onMeasure(widthSpec, heightSpec);
    }

    public void progressViewReset() {
        ivDownloaderCancel.setVisibility(GONE);
        viewLayer.reset();
    }

    /**
     * Runs on every progress update; the resize only happens while the cancel icon has no laid-out
     * height, e.g. a ring radius of 31 gives 31*2*16/62 = 16 px.
     */
    public void setProgress(int progress) {
        viewLayer.setProgress(progress);
        // 调整取消下载按钮大小
        if (ivDownloaderCancel.getHeight() == 0) {
            // 如果取消按钮没有宽高，按进度环半径设置一次控件尺寸
            float cancelIconWidth = viewLayer.getRingRadius() * 2 * 16 / 62;
            ViewGroup.LayoutParams params = ivDownloaderCancel.getLayoutParams();
            params.width = params.height = (int) cancelIconWidth;
            ivDownloaderCancel.setLayoutParams(params);
        }
        // The check avoids calling setVisibility again on every progress tick once the button is
        // shown.
        if (ivDownloaderCancel.getVisibility() != VISIBLE) {
            ivDownloaderCancel.setVisibility(VISIBLE);
        }
    }

    /**
     * 是否显示下载安装文字
     *
     * @param visible true 显示被安装控件 false 隐藏
     */
    public void showDownloader(boolean visible) {

        viewLayer.showDownloadView(visible);

        // 下载按钮没有宽度时，通过进度条半径*2计算宽高，设置给下载按钮
        if (ivDownloader.getWidth() == 0) {
            float width = viewLayer.getRingRadius() * 2 * 20 / 62;
            ViewGroup.LayoutParams params = ivDownloader.getLayoutParams();
            params.width = params.height = (int) width;
            ivDownloader.setLayoutParams(params);
        }

        // 设置 下载布局显示隐藏
        llDownloadView.setVisibility(visible ? View.VISIBLE : View.GONE);

        // 处理定时器
        if (observer != null && !observer.isDisposed()) {
            observer.dispose();
        }

        // Hiding needs no timer, so the method ends here.
        if (!visible) {
            return;
        }

        // Emits once after 3000 ms and is observed on the main thread, so the view changes below
        // run on the UI thread.
        observer = Observable.just(true).delay(3 * 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Clicks are re-enabled even when the layout is already hidden, which
                        // undoes the setClickable(false) the group applies when it shows the
                        // downloader.
                        setClickable(true);
                        // 如果当前已经隐藏的话 啥也不做
                        if (llDownloadView.getVisibility() != VISIBLE) {
                            return;
                        }
                        // 隐藏下载按钮和扇形部分
                        llDownloadView.setVisibility(View.GONE);
                        viewLayer.showDownloadView(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void startDownloadInvalidateUI() {
        viewLayer.onStartDownload();
    }

    /**
     * Installed apps (highlight true) get the overlay GONE; otherwise the overlay is shown with
     * its download drawing turned off.
     */
    public void viewHighlight(boolean highlight) {
        if (!highlight) {
            viewLayer.showDownloadView(false);
        }
        viewLayer.setVisibility(highlight ? GONE : VISIBLE);
    }
}
