/*
 * Runs HTTP downloads on RxJava's IO scheduler and reports start, percent progress, the saved path
 * or an error message to a ResultCallback on the main thread. A singleton holds a synchronized map
 * from URL key to OkHttp Call. download reserves the key with a null Call, DownloadTask swaps in
 * the real Call before executing it, and cancel or cancelAll remove entries and cancel calls.
 * Inside DownloadTask, a key that has vanished from the map is the sign of cancellation. Bytes go
 * to a temp-prefixed file in Downloads, which is renamed to the APK name at the end.
 */
package com.eldevan.appunionlib.utils;

import android.text.TextUtils;

import com.eldevan.appunionlib.bean.DownloadInfo;
import com.eldevan.appunionlib.listener.ResultCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {

    // 下载在 IO 线程进行，取消在主线程：须用同步的 Map
    private volatile Map<String, Call> downloadCalls = Collections.synchronizedMap(new HashMap<String, Call>());
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DownloadManager instance;

    private DownloadManager() {

    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }


    /**
     * One client is shared by every download.
     */
    private OkHttpClient client = new OkHttpClient.Builder().build();

    /**
     * 检测是否正在下载中
     */
    private synchronized boolean isDownloading(String key) {
        // Locks this object, not the map, so it is only an early exit; the filter in download
        // makes the binding check.
        return downloadCalls.containsKey(key);
    }

    /**
     * 取消下载
     */
    public void cancelAll() {
        try {
            synchronized (downloadCalls) {
                // Iterating a synchronized map needs its lock held. Each entry is removed before
                // its call is cancelled, so the failing DownloadTask finds its key gone and
                // reports cancellation.
                final Iterator<Map.Entry<String, Call>> iterator = downloadCalls.entrySet().iterator();
                while(iterator.hasNext()){
                    Call call = iterator.next().getValue();
                    iterator.remove();
                    if(call != null){
                        call.cancel();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消下载
     *
     * @param key 下载的任务的key
     */
    public void cancel(String key) {
        // The value is null while a key is reserved but its Call is not yet built; removing the
        // key still makes the replace in DownloadTask fail, so that task stops before executing.
        Call call = downloadCalls.get(key);
        downloadCalls.remove(key);
        if (call != null) {
            call.cancel();
        }
    }


    /**
     * 下载
     * 操作入口
     *
     * @param key      key
     * @param callback callback
     */
    public void download(String key, final ResultCallback callback) {
        // Two calls with the same key can both pass this check; the filter below settles it under
        // the map lock.
        if (isDownloading(key)) {
            return;
        }

        DisposableObserver<DownloadInfo> observer = Observable.just(key).subscribeOn(Schedulers.io())
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        // The check and the reservation happen under one lock, so only one
                        // download per key proceeds; a rejected key emits nothing, and the
                        // callback is never invoked.
                        synchronized (downloadCalls) {
                            if (downloadCalls.containsKey(s)) {
                                return false;
                            }
                            // 先占住 key，同一地址不会同时下载两次；请求创建后再放入 Call
                            downloadCalls.put(s, null);
                            return true;
                        }
                    }
                })
                .flatMap(new Function<String, ObservableSource<DownloadInfo>>() {
                    @Override
                    public ObservableSource<DownloadInfo> apply(String url) throws Exception {
                        return Observable.create(new DownloadTask(url));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(createObserver(callback));
        // Registered so the subscription can be disposed through UnionUtils.
        UnionUtils.addDisposable(observer);
    }


    private static DisposableObserver<DownloadInfo> createObserver(final ResultCallback callback) {

        return new DisposableObserver<DownloadInfo>() {
            @Override
            public void onNext(DownloadInfo value) {
                if(callback != null){
                    switch(value.getDownloadStatus()){
                        case "start":
                            callback.onStart();
                            break;
                        case "download":
                            long progress = value.getProgress();
                            long total = value.getTotal();
                            // Example: progress 512 of total 2048 gives 512*100/2048 = 25. total
                            // is positive here because DownloadTask rejects lengths <= 0 before
                            // emitting "download".
                            int percent = (int) (progress * 100 / total);
                            callback.onProgress(percent);
                            break;
                        case "over":
                            callback.onSuccess(value.getFilePath());
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                String msg = "下载失败";
                // Only DownloadException messages, such as cancellation or low storage, reach the
                // callback; any other failure gets the generic message.
                if (e instanceof DownloadException) {
                    msg = e.getMessage();
                }
                if (callback != null)
                    callback.onError(msg);
            }

            // Success is already reported through the "over" status, so nothing is done here.
            @Override
            public void onComplete() {

            }
        };
    }

    private static class DownloadException extends Exception {
        DownloadException(String message) {
            super(message);
        }
    }

    private class DownloadTask implements ObservableOnSubscribe<DownloadInfo> {

        private String url;

        public DownloadTask(String url) {
            this.url = url;
        }

        @Override
        public void subscribe(ObservableEmitter<DownloadInfo> emitter) {

            InputStream is = null;
            FileOutputStream os = null;
            Response response = null;
            File file = null;
            try {
                DownloadInfo downloadInfo = new DownloadInfo(url);
                downloadInfo.setDownloadStatus("start");
                downloadInfo.setProgress(0L);

                // The same downloadInfo keeps being mutated on this thread; each step emits copy()
                // of it.
                emitter.onNext(downloadInfo.copy());

                // "start" is already emitted, so an invalid URL reaches the callback as onStart
                // followed by onError.
                if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
                    downloadCalls.remove(url);
                    emitter.onError(new Exception("下载失败"));
                    return;
                }

                Request request = new Request.Builder().url(url).build();
                Call call = client.newCall(request);
                // key 已不在：开始前就被取消了
                if (!downloadCalls.replace(url, null, call)) {
                    throw new DownloadException("下载取消");
                }
                response = call.execute();

                if (!response.isSuccessful()) {
                    throw new Exception("response code is " + response.code());
                }

                long length = response.body().contentLength();

                // An unknown length, which OkHttp reports as -1, is rejected along with an empty
                // body.
                if (length <= 0) {
                    throw new Exception("content size is 0");
                }
                downloadInfo.setTotal(length);

                //检测磁盘空间
                if (length >= UnionUtils.getFreeStorage()) {
                    throw new DownloadException("SD卡存储空间不足");
                }

                long count = 0;
                int len;
                // Progress is emitted after every 2 KB chunk, so the callback can receive the same
                // percent many times.
                byte[] buffer = new byte[1024 * 2];

                String fileName = DownloadFiles.getApkFileName(url);
                // The temp prefix keeps a partial download from ever carrying the final APK name.
                file = DownloadFiles.getDownloadFile("temp" + fileName);

                //删除历史任务
                if(file.exists()){
                    // Removes a leftover partial file from an earlier attempt.
                    file.delete();
                }

                downloadInfo.setDownloadStatus("download");
                downloadInfo.setFilePath(file.getAbsolutePath());

                is = response.body().byteStream();
                os = new FileOutputStream(file);

                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    count += len;
                    downloadInfo.setProgress(count);
                    emitter.onNext(downloadInfo.copy());
                }
                os.flush();
                // If the rename fails, the temp file's path is the one reported as the result.
                File resultFile = DownloadFiles.renameFile(file, fileName);
                if (resultFile != null) {
                    file = resultFile;
                }

                downloadInfo.setDownloadStatus("over");
                downloadInfo.setFilePath(file.getAbsolutePath());
                emitter.onNext(downloadInfo.copy());
                // Releases the key so the same URL can be downloaded again.
                downloadCalls.remove(url);
            } catch (Exception e) {
                Logger.error("EldeVanUnion", "下载失败：" + e.getMessage());
                try {
                    //如果缺失此key 表示任务被取消了
                    if (!downloadCalls.containsKey(url)) {
                        // The key is gone, so this is a cancellation: the partial file is deleted
                        // and a cancellation error is sent if anyone is still subscribed.
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        if(!emitter.isDisposed())
                            emitter.onError(new DownloadException("下载取消"));
                        return;
                    }
                    // This is a real failure: the key is released and the original exception is
                    // passed on.
                    downloadCalls.remove(url);
                    if(!emitter.isDisposed())
                        emitter.onError(e);
                } catch (Exception e1) {
                }
                return;
            } finally {
                // Closes the stream, file and response on every path, including the early returns.
                IoUtils.closeQuietly(is, os, response);
            }
            // Reached only after a successful download, because the failure paths return from
            // inside the catch.
            emitter.onComplete();
        }
    }
}
