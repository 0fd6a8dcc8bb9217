/*
 * Grid that builds one UnionAppView per UnionAppBean and handles every tap on those items. Tapping
 * an item opens the app if its package is installed, installs an already-downloaded APK if that
 * file exists, or else shows the item's download button. Tapping the download button checks
 * storage permission and starts a download whose callbacks drive the item's progress UI and launch
 * the installer on success. mCurAppItem remembers the item showing the download button, so
 * choosing another item hides the earlier button unless that item is mid-download.
 */
package com.eldevan.appunionlib.views.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Keep;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.StoragePermissions;
import com.eldevan.appunionlib.bean.UnionAppBean;
import com.eldevan.appunionlib.image.ImageLoader;
import com.eldevan.appunionlib.listener.ResultCallback;
import com.eldevan.appunionlib.utils.DownloadFiles;
import com.eldevan.appunionlib.utils.DownloadManager;
import com.eldevan.appunionlib.utils.LoadingDialog;
import com.eldevan.appunionlib.utils.SharedPrefsUtil;
import com.eldevan.appunionlib.utils.ToastUtil;
import com.eldevan.appunionlib.utils.UnionUtils;
import com.eldevan.appunionlib.views.UnionGridView;

import io.reactivex.annotations.NonNull;

import java.io.File;
import java.util.List;

/**
 * 描 述: 应用集合<br>
 */
@Keep
public class UnionAppViewGroup extends UnionGridView {
    private Context mContext;
    /**
     * Item whose download button was shown most recently; null until the first tap that leads to a
     * download.
     */
    private UnionAppView mCurAppItem;// 当前操作的应用子项

    public UnionAppViewGroup(Context context) {
        this(context, null, 0);
    }

    public UnionAppViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnionAppViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * The tag is the package name joined with an empty string, so a null name becomes the text
     * "null" rather than a null tag.
     */
    private UnionAppView createAppItem(@NonNull final UnionAppBean appBean) {
        final UnionAppView item = new UnionAppView(mContext);
        item.setTag(appBean.getAndroidPackageName() + "");
        item.tvAppName.setText(appBean.getAppName());
        item.tvAppDesc.setText(appBean.getAppSubName());
        item.tvApkSize.setText(appBean.getAndroidPackageSize());
        // Corner radius from resources, passed to the icon loader so the app icon is drawn with
        // rounded corners.
        float round = mContext.getResources().getDimension(R.dimen.unionlib_html_module_round);

        ImageLoader.loadCornerImage(mContext, appBean.getAppIcon(), round, item.ivAppIcon);

        // Installed state at creation decides whether the progress overlay starts hidden.
        boolean highlight = UnionUtils.isPackageInstalled(mContext, appBean.getAndroidPackageName() + "");

        item.viewHighlight(highlight);

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The installed state is checked again on each tap, because the app may have been
                // installed or removed since the item was built.
                boolean highlight = UnionUtils.isPackageInstalled(mContext, appBean.getAndroidPackageName() + "");
                item.viewHighlight(highlight);
                if (highlight) {
                    // sso
                    if(appBean.getIfSso() == 0){
                        final LoadingDialog loadingDialog = new LoadingDialog(mContext);
                        loadingDialog.setMessage("打开中...");
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                        UnionUtils.openTarget(appBean, loadingDialog);
                        return;
                    }else{
                        UnionUtils.startInstalledApp(appBean.getAndroidPackageName(), appBean.getAndroidLauncherName(), "", appBean.getAppKey());
                        return;
                    }
                }

                // The local APK path comes from the download address; if that file exists it is
                // installed without downloading, and its path is stored under the package name.
                File file = DownloadFiles.getApkFile(appBean.getAndroidDownloadAddr());
                if (file.exists()) {
                    SharedPrefsUtil.putString(mContext, appBean.getAndroidPackageName(), file.getAbsolutePath());
                    UnionUtils.installApk(mContext, file.getAbsolutePath());
                    return;
                }
                showDownLoadView(item);
            }
        });
        item.llDownloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failures while starting the download are printed and reported instead of
                // propagating out of the click handler.
                try {
                    startDownLoadApk(item, appBean.getAndroidPackageName(), appBean.getAndroidDownloadAddr());
                    // The log call runs after startDownLoadApk returns, including when it returned
                    // early for an empty URL or missing permission.
                    UnionUtils.postCallLog("5", appBean.getAppKey(), "");
                } catch (Exception e) {
                    e.printStackTrace();
                    UnionUtils.reportError(e);
                }
            }
        });
        item.viewLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A progress of zero or more cancels the download for this URL; otherwise, if
                    // the item accepts clicks, the tap is forwarded to the item's own listener.
                    if (item.isCancel()) {
                        DownloadManager.getInstance().cancel(appBean.getAndroidDownloadAddr());
                    } else if (item.isClickable()) {
                        item.performClick();
                    }
                } catch (Exception e) {
                    UnionUtils.reportError(e);
                }
            }
        });
        return item;
    }

    /**
     * Only an Activity context can request permissions here; the result arrives in that Activity's
     * onRequestPermissionsResult with request code 88.
     */
    private void requestPermission(Context context) {
        try {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context,
                        StoragePermissions.STORAGE_PERMISSIONS, 88);
            }
        } catch (Exception e) {
        }
    }

    /**
     * @param appItem 当前点击的应用子项
     */
    private void showDownLoadView(UnionAppView appItem) {
        // 取消上一个应用
        if (mCurAppItem != null && !mCurAppItem.downloading()) {
            mCurAppItem.showDownloader(false);
            mCurAppItem.setClickable(true);
        }

        mCurAppItem = appItem;
        // The item stops taking clicks while its download button is showing; the item's
        // three-second timer makes it clickable again.
        mCurAppItem.setClickable(false);
        mCurAppItem.showDownloader(true);
    }

    /**
     * 启动程序下载
     *
     * @param packageName 包名
     * @param downloadUrl 下载地址
     */
    private void startDownLoadApk(final UnionAppView appItem, final String packageName, String downloadUrl) {
        // A null or empty URL shows a failure toast and starts nothing.
        if (TextUtils.isEmpty(downloadUrl)) {
            ToastUtil.showToast(mContext, "下载失败");
            return;
        }
        // Both the write and the read storage permissions must be granted before a download
        // begins.
        boolean hasPermission = UnionUtils.hasPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")
                && UnionUtils.hasPermission(mContext, "android.permission.READ_EXTERNAL_STORAGE");
        if (!hasPermission) {
            String appName = mContext.getResources().getString(R.string.app_name);
            String tipsFormat = mContext.getResources().getString(R.string.unionlib_permission_tips);
            String content = String.format(tipsFormat, appName, "读写外部存储");
            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
            alertDialog.setTitle("授权帮助");
            alertDialog.setMessage(content);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Pressing the positive button only triggers the system request; nothing here
                    // starts the download afterwards, so the user has to tap again.
                    requestPermission(mContext);
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
            return;
        }

        // The callbacks below hold this item, so the progress UI they drive belongs to the item
        // that started the download.
        DownloadManager.getInstance().download(downloadUrl, new ResultCallback() {
            @Override
            public void onStart() {
                if (appItem == null) {
                    return;
                }
                // 下载读条实时更新
                appItem.showDownloader(false);
                // 把进度条显示出来
                appItem.startDownloadInvalidateUI();
                // 下载期间 子项不能点击
                appItem.setClickable(false);
            }

            @Override
            public void onProgress(int progress) {
                if (appItem == null || appItem.viewLayer == null) {
                    return;
                }
                appItem.setProgress(progress);
            }

            @Override
            public void onSuccess(String filePath) {
                if (appItem == null) {
                    return;
                }
                // On success the progress UI is cleared, the file path is saved under the package
                // name, the system installer is launched and the item becomes clickable again.
                appItem.progressViewReset();
                ToastUtil.showToast(mContext, "下载成功");
                SharedPrefsUtil.putString(mContext, packageName, filePath);
                UnionUtils.installApk(mContext, filePath);
                appItem.setClickable(true);
            }

            @Override
            public void onError(String message) {
                if (appItem == null) {
                    return;
                }
                // On error the download button and the progress UI are both reset before the
                // message is shown, leaving the item clickable for a retry.
                appItem.showDownloader(false);
                appItem.progressViewReset();
                ToastUtil.showToast(mContext, message);
                appItem.setClickable(true);
            }
        });
    }

    /**
     * 更新渲染应用数据
     */
    public void setUnionAppData(List<UnionAppBean> unionAppList) {
        // A null list keeps the current items, while an empty list clears them all.
        if (unionAppList == null) {
            return;
        }
        // All existing items are discarded, so each call rebuilds every view and re-reads the
        // installed state.
        removeAllViews();
        for (UnionAppBean appBean : unionAppList) {
            addView(createAppItem(appBean));
        }
    }
}
