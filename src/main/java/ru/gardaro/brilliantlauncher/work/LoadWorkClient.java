/*
 * Runs a WorkManager job that downloads the client APK into the app's external cache directory and
 * signals "install"=1 when it finishes. doWork starts the download when UnzipConfig.IsWorker is
 * true and then loops until UnzipConfig.EndWork is set elsewhere, keeping the worker alive while
 * FileDownloader callbacks run on other threads. Progress callbacks update notification 1002 and
 * publish percent and message as progress Data, every second callback. createNotification runs
 * before the download starts because createForegroundInfo reuses its builder.
 */
package ru.gardaro.brilliantlauncher.work;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import ru.gardaro.brilliantlauncher.activity.LoadActivity;
import ru.gardaro.brilliantlauncher.config.UnzipConfig;

public class LoadWorkClient extends Worker {
    /**
     * Context from the constructor, used for the cache directory, the notification service and the
     * activity intent.
     */
    Context contextWork;
    private NotificationCompat.Builder builder;
    private Intent intent;
    private PendingIntent pendingIntent;
    private NotificationManager notifManager = null;
    /**
     * Counts progress callbacks since the last published update; it goes back to 0 each time it
     * reaches 2.
     */
    private int interval_znach = 0;
    private static final int DOWNLOAD_RETRIES = 2; // Повторов загрузки после ошибки

    public LoadWorkClient(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        contextWork = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.i("redcat", "Начинаю чекать ворк LoadWorkLauncher");
        // When UnzipConfig.IsWorker is false nothing is downloaded, yet the work still reports
        // success.
        if(UnzipConfig.IsWorker == false){
            Log.i("redcat", "Воркер пытался запустится при старте, сломал");
        }
        else{
            Log.i("redcat", "Успешно продолжаю работу воркера");
            StartDownloadClient();

            // Returning before EndWork is set would end the work while the download still reports
            // through it.
            while(UnzipConfig.EndWork != true) {

            }
            Log.i("redcat", "END SERVICE WORK");
        }
        return Result.success();
    }

    public void StartDownloadClient(){
        // The file name is fixed, so each run writes to the same client.apk in the external cache
        // directory.
        downloadURL(UnzipConfig.url_client, contextWork.getExternalCacheDir().getAbsolutePath()+"/client.apk", "Загрузка клиента");
    }

    /**
     * Needs builder and notifManager from createNotification; reposts 1002 with the new bar and
     * hands the same notification to WorkManager for foreground running.
     */
    private ForegroundInfo createForegroundInfo(int progress) {
        builder.setProgress(100, progress, false);
        Notification notif = builder.build();
        notifManager.notify(1002, notif);
        return new ForegroundInfo(1002, notif);
    }


    private BaseDownloadTask createDownloadTask(final String url, final String path, String message_arg)
    {
        // The path is a file, not a directory; the task retries DOWNLOAD_RETRIES times before
        // error fires.
        return FileDownloader.getImpl().create(url)
                .setPath(path, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setAutoRetryTimes(DOWNLOAD_RETRIES)
                .setListener(new FileDownloadSampleListener(){
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // No update while the total size is unknown or zero, which also avoids
                        // dividing by zero.
                        if (soFarBytes > 0 && totalBytes > 0)
                        {
                            // Example: 3,000,000 of 12,000,000 bytes gives 0.25 * 100 = 25.
                            int percent = (int)((double)soFarBytes / totalBytes * 100);

                            // Publishes on every second qualifying callback, halving updates:
                            // callbacks 1 and 2 give one update at the second.
                            interval_znach = interval_znach + 1;
                            if(interval_znach == 2) {
                                setForegroundAsync(createForegroundInfo(percent));
                                setProgressAsync(new Data.Builder().putInt("progress", percent).putString("message", message_arg).build());
                                interval_znach = 0;
                            }
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        // Reached after the automatic retries, so the message sent below is the
                        // final result of this download.
                        Log.i("redcat", "DOWNLAOD ERROR: "+e.toString());
                        // FileDownloader has retried it DOWNLOAD_RETRIES times: the loading screen
                        // shows the error.
                        setProgressAsync(new Data.Builder().putString("message", "Ошибка загрузки: " + e).build());

                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes)
                    {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);

                        // Logs the url captured from createDownloadTask's parameter.
                        Log.i("redcat", "DOWNLOAD CONNECT: "+url);

                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);

                        Log.i("redcat", "DOWNLOAD COMPLETE: "+task.getLargeFileTotalBytes());
                        // The observer acts on the "install" key; no further step is chained in
                        // this worker.
                        setProgressAsync(new Data.Builder().putInt("install",1).build());
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }
                });
    }
    /**
     * The notification must exist before start, since the first progress callback calls
     * createForegroundInfo; the download runs asynchronously and this returns at once.
     */
    public void downloadURL(String url_arg, final String path_arg, final String message_arg)
    {
        createNotification(message_arg);
        createDownloadTask(url_arg, path_arg, message_arg).start();
    }


    //Создать уведомление
    public void createNotification(String body){
        final String title = "Download client";



        if (notifManager == null) {
            notifManager = (NotificationManager) contextWork.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // From Android 8.0 a channel is needed; it is created once and found by id afterwards,
        // while older versions set the priority on the builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            final String name = "my_package_channel";
            final String Description = "my_package_first_channel";
            final String id = "my_package_channel_1";
            NotificationChannel mChannel = notifManager.getNotificationChannel(id);
            if (mChannel == null) {
                mChannel = new NotificationChannel(id, name, importance);
                mChannel.setDescription(Description);
                mChannel.enableVibration(false);
                mChannel.setLightColor(Color.GREEN);
                mChannel.setVibrationPattern(new long[]{0});
                notifManager.createNotificationChannel(mChannel);
            }
            builder = new NotificationCompat.Builder(contextWork, id);
            intent = new Intent(contextWork, LoadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(contextWork, 0, intent, 0);

            builder
                    .setContentTitle(title)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setVibrate(new long[] { 0 })
                    .setContentText(body) // message for notification
                    .setAutoCancel(true)// clear notification after click
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true);

        }else{
            builder = new NotificationCompat.Builder(contextWork);

            intent = new Intent(contextWork, LoadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(contextWork, 0, intent, 0);

            builder
                    .setContentTitle(title)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setVibrate(new long[] { 0 })
                    .setContentText(body) // message for notification
                    .setAutoCancel(true)// clear notification after click
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        Notification notif = builder.build();
        // The same id 1002 is used by createForegroundInfo, so progress updates replace this
        // notification rather than adding new ones.
        notifManager.notify(1002, notif);
    }

    @Override
    public void onStopped() {
        super.onStopped();

    }


}
