/*
 * Runs a WorkManager job that downloads a 7z cache archive, extracts it, and then reports an
 * install signal, moving through numbered steps. doWork starts step 0 through DownloadCache and
 * then loops until UnzipConfig.EndWork is set elsewhere, so the worker stays alive while
 * FileDownloader callbacks and the extraction thread drive the later steps. Each step ends by
 * calling DownloadCache with files_point+1: the download's completed callback moves 0 to 1, the
 * extraction thread moves 1 to 2, and step 2 publishes "install"=1. Progress, messages and errors
 * reach the observer as WorkManager progress Data, and notification 1002 mirrors the percentage.
 */
package ru.gardaro.brilliantlauncher.work;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.hzy.libp7zip.P7ZipApi;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.text.DecimalFormat;

import ru.gardaro.brilliantlauncher.activity.LoadActivity;
import ru.gardaro.brilliantlauncher.command.Command;
import ru.gardaro.brilliantlauncher.config.UnzipConfig;

public class LoadWorkCache extends Worker {
    /**
     * Context from the constructor, used for the cache directory, the notification service and the
     * activity intent.
     */
    Context contextWork;
    /**
     * Replaced on each createNotification call and reused by createForegroundInfo, so a
     * notification must be created before any progress callback arrives.
     */
    private NotificationCompat.Builder builder;
    private Intent intent;
    private PendingIntent pendingIntent;
    /**
     * Fetched on first use in createNotification and reused afterwards.
     */
    private NotificationManager notifManager = null;
    /**
     * Current step (0 download, 1 extract, 2 install signal); completion paths add one to it to
     * choose the next step.
     */
    private int files_point = 0;
    private int downloadId = 0;
    private static final int DOWNLOAD_RETRIES = 2; // Повторов загрузки после ошибки
    /**
     * Binary units: MEGABYTE is 1,048,576 bytes, and each larger unit is 1024 times the previous
     * one.
     */
    private static final long KILOBYTE = 1024L;
    private static final long MEGABYTE = KILOBYTE * KILOBYTE;
    private static final long GIGABYTE = KILOBYTE * MEGABYTE;
    private static final long TERABYTE = KILOBYTE * GIGABYTE;

    public LoadWorkCache(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        contextWork = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.i("redcat", "Начинаю чекать ворк LoadWorkCache");
        // UnzipConfig.IsWorker gates the whole job; when it is false the worker only logs and
        // still returns success.
        if(UnzipConfig.IsWorker == false){
            Log.i("redcat", "Воркер пытался запустится при старте, сломал");
        }
        else{
            Log.i("redcat", "Успешно продолжаю работу воркера");
            files_point = 0;
            if (!isStopped()) {
                DownloadCache(files_point);
            }

            // Spins until another part of the program sets UnzipConfig.EndWork; returning earlier
            // would end the work while the download or extraction still reports progress through
            // it.
            while(UnzipConfig.EndWork != true) {

            }
            Log.i("redcat", "END SERVICE WORK");
        }
        return Result.success();
    }

    /**
     * Runs one step by number and records it in files_point, which the completion paths read to
     * pick the next step; numbers other than 0 to 2 do nothing.
     */
    public void DownloadCache(int point){
        files_point = point;

        switch (point){
            //Download the cache archive
            case 0:
                String url_cache = UnzipConfig.url_cache_game;

                // Step 1 rebuilds this same path to find the archive, so the two must stay in
                // sync.
                String path_cache = contextWork.getExternalCacheDir().getAbsolutePath()+"/samp-cache.7z";
                // Each step checks isStopped first, so cancelling the work breaks the chain at the
                // next step.
                if (isStopped()) return;


                downloadURL(url_cache, path_cache, "Скачивание кэша ");

                break;
            case 1:
                if (isStopped()) return;

                // Extracts into the Android folder of shared external storage.
                onUnzip7Zip(contextWork.getExternalCacheDir().getAbsolutePath()+"/samp-cache.7z",Environment.getExternalStorageDirectory()+"/Android/", "Распаковка кэша"+"[Ожидайте]", "samp-cache.7z");

                break;
            case 2:
                if (isStopped()) return;
                // Last step: nothing is chained after it, and the observer acts on the "install"
                // key.
                setProgressAsync(new Data.Builder().putInt("install",1).build());

                break;

        }
    }
    /**
     * Posts the notification first so builder exists before progress callbacks use it, then starts
     * the download asynchronously and returns at once.
     */
    public void downloadURL(String url_arg, final String path_arg, final String message_arg)
    {
        createNotification(message_arg);
        if (isStopped()) return;
        downloadId = createDownloadTask(url_arg, path_arg, message_arg).start();

    }
    private BaseDownloadTask createDownloadTask(final String url, final String path, String message_arg)
    {
        // The path is treated as a file rather than a directory; the task makes at most 300
        // progress callbacks and retries DOWNLOAD_RETRIES times before error fires.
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
                        // Skips updates while the total size is unknown or zero, which also keeps
                        // the division below from dividing by zero.
                        if (soFarBytes > 0 && totalBytes > 0)
                        {
                            // Example: 5,242,880 of 20,971,520 bytes gives 0.25 * 100 = 25.
                            int percent = (int)((double)soFarBytes / totalBytes * 100);
                            setForegroundAsync(createForegroundInfo(percent));
                            // The "megabyte" text reads like "5 MB из 20 MB"; soFarBytes > 0 keeps
                            // bytesIntoHumanReadable from throwing.
                            setProgressAsync(new Data.Builder().putInt("progress", percent).putInt("progress_max",100).putString("message", message_arg).putString("megabyte", bytesIntoHumanReadable(soFarBytes)+" из "+bytesIntoHumanReadable(totalBytes)).build());
                            Log.i("redcat", "Message: "+message_arg+" | Percent: "+percent+"%");
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        // FileDownloader has retried it DOWNLOAD_RETRIES times: the loading screen
                        // shows the error.
                        setProgressAsync(new Data.Builder().putString("message", "Ошибка загрузки: " + e).build());
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes)
                    {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);

                        // files_point is 0 here, so a finished download leads to step 1,
                        // extraction.
                        if (isStopped()) return;
                        DownloadCache(files_point+1);


                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }
                });
    }
    /**
     * Picks the largest unit the value reaches and divides by it: 1,572,864 bytes is below
     * GIGABYTE but reaches MEGABYTE, giving "1.5 MB". Values below 1 throw; for 1 and above the
     * divider 1 always matches, so the result is not null.
     */
    public static String bytesIntoHumanReadable(long bytes) {
        long[] dividers = {TERABYTE, GIGABYTE, MEGABYTE, KILOBYTE, 1};
        String[] units = {"TB", "GB", "MB", "KB", "B"};
        String result = null;
        if (bytes < 1) {
            throw new IllegalArgumentException("Invalid file size: " + bytes);
        }
        for (int i = 0; i < dividers.length; i++) {
            final long divider = dividers[i];
            if (bytes >= divider) {
                result = format(bytes, divider, units[i]);
                break;
            }
        }
        return result;
    }

    private static String format(final long value,
                                 final long divider,
                                 final String unit) {
        final double result =
                divider > 1 ? (double) value / divider : value;
        // Keeps at most one decimal and groups thousands, with separators taken from the default
        // locale.
        return new DecimalFormat("#,##0.#").format(result) + " " + unit;
    }
    private void onUnzip7Zip(final String path, final String destination_arg, String message, String filename)
    {
        // Extraction reports no incremental progress, so a fixed 50 and the "progress_unzip" flag
        // are sent once.
        setProgressAsync(new Data.Builder().putInt("progress", 50).putString("message", message).putInt("progress_unzip",1).build());

        createNotification(message);

        // The 7z command runs on its own thread so this method returns immediately; the code
        // treats an exit code of 0 as success.
        Thread thread = new Thread() {
            @Override
            public void run() {
                String cmd = Command.getExtractCmd(path, destination_arg);
                int result = P7ZipApi.executeCommand(cmd);
                // A failed extraction stops here: the loading screen shows it, not the install.
                if (result != 0) {
                    setProgressAsync(new Data.Builder().putString("message", "Ошибка распаковки " + filename + ": " + result).build());
                    return;
                }

                if (isStopped()) return;
                // files_point is 1 here, so a successful extraction leads to step 2.
                DownloadCache(files_point+1);
            }
        };
        thread.start();


    }

    /**
     * Updates the shared builder's bar and reposts notification 1002; returning the same
     * notification and id lets WorkManager run the work in the foreground under it.
     */
    private ForegroundInfo createForegroundInfo(int progress) {
        builder.setProgress(100, progress, false);
        Notification notif = builder.build();
        notifManager.notify(1002, notif);
        return new ForegroundInfo(1002, notif);
    }


    //Создать уведомление
    public void createNotification(String body){
        final String title = "Установка";



        if (notifManager == null) {
            notifManager = (NotificationManager) contextWork.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // From Android 8.0 a channel is needed; it is created once and found by id afterwards,
        // while older versions set the priority on the builder instead.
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
        // Reusing id 1002 replaces the earlier notification, so one notification tracks every step
        // of the job.
        notifManager.notify(1002, notif);
    }

    @Override
    public void onStopped() {
        super.onStopped();

    }


    //Удаление файлов и папок рекурсивно
    public void delete(File file) {
        if(!file.exists())
            return;
        if(file.isDirectory()){
            for(File f : file.listFiles())
                delete(f);
            file.delete();
        } else {
            file.delete();
        }
    }
}
