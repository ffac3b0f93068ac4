/*
 * Queues download requests and runs at most two at once. Subscribing to the Observable from
 * download wraps the info and its emitter in a task, puts it in a bounded pending queue and calls
 * scheduleNext. scheduleNext moves one task into the running list: it checks the url and path and
 * compares stored progress with the local file. It then either emits at once for a file whose md5
 * already matches, or requests the remaining byte range and writes the body. Success or error
 * calls onFinished and disposal calls cancel; both persist progress, free the slot and schedule
 * the next task. Every method that touches the two collections is synchronized on the instance.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.queue;

import android.text.TextUtils;

import com.brivitor.sdk.libnetwork.NetworkManager;
import com.brivitor.sdk.libnetwork.okhttp.ClientProvider;
import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo;
import com.brivitor.sdk.libnetwork.okhttp.download.writer.impl.FileBodyWriter;
import com.brivitor.sdk.libnetwork.okhttp.download.db.dao.DownloadInfoDao;
import com.brivitor.sdk.libnetwork.okhttp.download.db.dao.SqliteDownloadInfoDao;
import com.brivitor.sdk.libnetwork.retrofit.RetrofitProvider;
import com.brivitor.sdk.libnetwork.retrofit.converter.StringConverterFactory;
import com.brivitor.sdk.libnetwork.retrofit.service.ApiService;
import com.brivitor.sdk.libnetwork.retrofit.service.ServiceProvider;
import com.brivitor.sdk.libnetwork.util.FileDigest;
import com.brivitor.sdk.libnetwork.util.NetLog;
import com.brivitor.sdk.libnetwork.util.UrlOrigin;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class DownloadManager {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * manager.
     */
    private static volatile DownloadManager instance;
    /**
     * 允许最大并发数
     */
    private static final int MAX_ALLOWED_RUNNING_COUNT = 2;
    /**
     * 任务等待池，当正在执行的任务超过 {@link #MAX_ALLOWED_RUNNING_COUNT} 时暂存当前下载任务
     */
    private BlockingQueue<DownloadTask> pendingTasks = new LinkedBlockingQueue<>(128);
    /**
     * 正在执行的下载任务
     */
    private List<DownloadTask> runningTasks = new ArrayList<>(2);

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
     * 1.点击下载
     * 2.观察发送者被订阅，添加任务
     */
    public final synchronized Observable<DownloadInfo> download(final DownloadInfo info) {
        // The Observable is cold: nothing is queued until it is subscribed, and each subscription
        // queues its own task. addToQueue runs on an io thread and results arrive on the main
        // thread.
        return Observable.create(
                new ObservableOnSubscribe<DownloadInfo>() {
                    @Override
                    public final void subscribe(ObservableEmitter<DownloadInfo> emitter) throws Exception {
                        DownloadManager.this.addToQueue(info, emitter);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(new Action() {
                    @Override
                    public final void run() throws Exception {
                        // Disposing the subscription before the result arrives cancels the task,
                        // whether it is still pending or already running.
                        DownloadManager.this.cancel(info);
                        // 下载中，取消/暂停了
                        NetLog.error("DownloadManager", "\n onDispose: " + info.fileUrl);
                    }
                });
    }

    /**
     * 添加到任务池
     */
    private synchronized void addToQueue(final DownloadInfo info, ObservableEmitter<DownloadInfo> emitter) {
        NetLog.error("DownloadManager", "onSubscribe: " + Thread.currentThread().getName());
        try {
            final DownloadTask task = new DownloadTask(info, emitter);
            // Even after a successful offer the task may wait, since scheduleNext starts it only
            // while fewer than two tasks are running.
            boolean offerResult = pendingTasks.offer(task);
            if (offerResult) {
                scheduleNext();
            } else {
                emitter.onError(new IllegalStateException("running task too many!"));
            }
        } catch (Exception e) {
            // An exception here is only printed and does not reach the emitter. A task with an
            // empty url or path gets its error from scheduleNext.
            e.printStackTrace();
        }
    }

    /**
     * 调度任务
     */
    private synchronized void scheduleNext() {
        // Each call starts at most one task; a further pending task is picked up when a later add,
        // finish or cancel calls this again.
        if (runningTasks.size() < MAX_ALLOWED_RUNNING_COUNT && pendingTasks.size() != 0) {
            NetLog.error("DownloadManager", "scheduleNext: " + Thread.currentThread().getName());
            final DownloadTask task = pendingTasks.poll();
            if (task != null) {
                final ObservableEmitter<DownloadInfo> emitter = task.emitter;
                // 真正开始下载
                final DownloadInfo downloadInfo = task.downloadInfo;

                final String fileUrl = downloadInfo.fileUrl;
                final String fileLocalPath = downloadInfo.fileLocalPath;
                // The invalid task is failed and dropped without taking a slot, and the recursive
                // call goes on to the next pending task.
                if (TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(fileLocalPath)) {
                    emitter.onError(new IllegalArgumentException("url and fileLocalPath must not be null"));
                    scheduleNext();
                    return;
                }

                // 为断点写入做准备：取出已下载数据的长度
                SqliteDownloadInfoDao.getInstance(NetworkManager.getInstance().getContext())
                        .queryInfo(downloadInfo);

                boolean alreadyDownloaded = false; // 是否已经下载完毕
                DownloadInfoDao downloadInfoDao
                        = SqliteDownloadInfoDao.getInstance(NetworkManager.getInstance().getContext());

                // 核对已下载信息
                downloadInfoDao.queryInfo(downloadInfo);

                File localFile = new File(downloadInfo.fileLocalPath);
                // Stored progress is only trusted while the file exists: a saved offset of 4096
                // with no file is reset to 0 and saved, so the range request starts from the first
                // byte.
                if (downloadInfo.alreadyLength > 0) {
                    // 这种情况下，已断点下载过文件，判断下是否已经下载完成
                    if (!localFile.exists()) {
                        // 已下载过，但是本地却不存在了
                        downloadInfo.alreadyLength = 0;
                        downloadInfoDao.saveInfo(downloadInfo);
                    }
                } else {
                    // 这种情况下，从来没下载过
                    if (localFile.exists()) {
                        // 本地竟然存在该文件了，去校验 md5
                        final String localFileMd5 = FileDigest.md5OfFile(downloadInfo.fileLocalPath);
                        // Completion is accepted only when both digests are non-empty and equal;
                        // setting alreadyLength to totalLength makes persistStatus delete the
                        // record afterwards, provided totalLength is not 0.
                        if (!TextUtils.isEmpty(localFileMd5) && !TextUtils.isEmpty(downloadInfo.md5)
                                && localFileMd5.equals(downloadInfo.md5)) {
                            alreadyDownloaded = true;
                            downloadInfo.alreadyLength = downloadInfo.totalLength;
                        } else {
                            // 如果 md5 无法校验或不一致，删除本地已下载文件重新下载
                            localFile.delete();
                            alreadyDownloaded = false;
                        }
                    }
                }

                // 刚进来就走到这里，说明该任务已下载完成，分发到 onNext()
                final Disposable disposable;
                if (alreadyDownloaded) {
                    // Already complete, so no request is made. The info goes straight to the
                    // task's emitter, and onFinished persists the state. It runs on an io thread,
                    // so onFinished waits for this lock and finds the task among the running ones.
                    disposable = Observable.create(new ObservableOnSubscribe<Void>() {
                        @Override
                        public final void subscribe(ObservableEmitter<Void> newEmitter) throws Exception {
                            // newEmitter 不使用，结果通过任务自身的 emitter 分发
                            emitter.onNext(downloadInfo);
                            emitter.onComplete();
                            // 持久化下载状态并调度下一个任务
                            DownloadManager.getInstance().onFinished(downloadInfo);
                        }
                    }).subscribeOn(Schedulers.io()).subscribe();
                } else {
                    // 断点下载
                    final String rangeStr = "bytes=" + downloadInfo.alreadyLength + "-";
                    RetrofitProvider retrofitProvider = ServiceProvider.instance().retrofitProvider;
                    final String baseUrlOfDownloadTask = UrlOrigin.extractBaseUrl(fileUrl);
                    ApiService apiService;
                    // A url whose origin is empty or equals the default base url reuses the shared
                    // Retrofit; any other origin gets a Retrofit built for this task, with a
                    // download client given the info's progress listener wrapper.
                    if (TextUtils.isEmpty(baseUrlOfDownloadTask)
                            || baseUrlOfDownloadTask.equals(retrofitProvider.defaultBaseUrl)) {
                        apiService = retrofitProvider.getRetrofit(retrofitProvider.defaultBaseUrl)
                                .create(ApiService.class);
                    } else {
                        // 补充 ApiService 的 base url
                        apiService = new Retrofit.Builder()
                                .client(ClientProvider.createDownloadClient(downloadInfo.progressListenerWrapper))
                                .addConverterFactory(StringConverterFactory.create())
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                .baseUrl(baseUrlOfDownloadTask)
                                .build()
                                .create(ApiService.class);
                    }
                    // The relative path is the url with its extracted base cut off by length, so
                    // an empty base passes the whole url.
                    disposable = apiService
                            .downloadRange(rangeStr, fileUrl.substring(UrlOrigin.extractBaseUrl(fileUrl).length()))
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io()) // 保证返回结果是非主线程的
                            .map(new FileBodyWriter(downloadInfo))
                            .subscribe(new Consumer<DownloadInfo>() {
                                @Override
                                public void accept(DownloadInfo downloadInfo) throws Exception {
                                    // onNext()：接着分发到观察者
                                    emitter.onNext(downloadInfo);
                                    emitter.onComplete();
                                    // 持久化下载状态并调度下一个任务
                                    DownloadManager.getInstance().onFinished(downloadInfo);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // 通知下载出错，onError
                                    emitter.onError(throwable);
                                    // 持久化下载状态并调度下一个任务
                                    DownloadManager.getInstance().onFinished(downloadInfo);
                                }
                            });
                }
                // Stored so cancel can dispose the request or emission; the list add completes
                // while this lock is held, before any callback's onFinished can take the lock.
                task.disposable = disposable;
                runningTasks.add(task);
            }
        }
    }

    /**
     * A running task is disposed, its progress saved and its slot freed, while a pending task is
     * just removed. A freed slot is refilled at once through scheduleNext.
     */
    private synchronized void cancel(final DownloadInfo chosenInfo) {
        DownloadTask chosenTask = findRunningTask(chosenInfo);
        if (chosenTask != null) {
            // After disposal the request's consumers are not called, so this path saves progress
            // and frees the slot itself rather than through onFinished.
            chosenTask.disposable.dispose();
            // 持久化下载状态
            persistStatus(chosenInfo);
            runningTasks.remove(chosenTask);
            scheduleNext();
        } else {
            // runningTasks 中没有的情况下，到 pendingTasks 里找一下
            for (DownloadTask task : pendingTasks) {
                // Pending tasks are matched with DownloadInfo.equals and only the first match is
                // removed; a task in neither collection is ignored.
                if (task.downloadInfo.equals(chosenInfo)) {
                    chosenTask = task;
                    break;
                }
            }
            if (chosenTask != null) {
                pendingTasks.remove(chosenTask);
            }
        }
    }

    /**
     * Writes run on an io thread and are not awaited, so callers return before the record is saved
     * or deleted. A total of 5000 with 5000 already read deletes the record, while a total of 0 or
     * any shortfall saves it; failures are only logged.
     */
    private void persistStatus(final DownloadInfo chosenInfo) {
        Observable.create(new ObservableOnSubscribe<DownloadInfo>() {
            @Override
            public final void subscribe(ObservableEmitter<DownloadInfo> emitter) {
                try {
                    DownloadInfoDao infoDao = SqliteDownloadInfoDao.getInstance(NetworkManager.getInstance().getContext());
                    long totalLength = chosenInfo.totalLength;
                    if (totalLength != 0 && totalLength == chosenInfo.alreadyLength) {
                        infoDao.deleteInfo(chosenInfo);
                    } else {
                        infoDao.saveInfo(chosenInfo);
                    }
                } catch (Exception e) {
                    NetLog.error("DownloadManager", "handle onDownloadStopped exception: " + e.getMessage());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Called from a task's result callbacks. A task no longer in the running list is skipped, but
     * the progress write and scheduling still happen; exceptions are printed rather than rethrown.
     */
    final synchronized void onFinished(final DownloadInfo tempInfo) {
        try {
            NetLog.error("DownloadManager", "notifyDownloadFinish: " + Thread.currentThread().getName());
            persistStatus(tempInfo);
            DownloadTask task = findRunningTask(tempInfo);
            if (task != null) {
                runningTasks.remove(task);
            }
            scheduleNext();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search by DownloadInfo.equals; returns the first match, or null when the info is not
     * running.
     */
    private DownloadTask findRunningTask(DownloadInfo chosenInfo) {
        DownloadTask res = null;
        for (DownloadTask task : runningTasks) {
            if (task.downloadInfo.equals(chosenInfo)) {
                res = task;
                break;
            }
        }
        return res;
    }
}
