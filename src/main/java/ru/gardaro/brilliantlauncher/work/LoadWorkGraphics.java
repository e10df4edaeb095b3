/*
 * Runs as a WorkManager background job that downloads one graphics preset, chosen by
 * GraphicLoadType, into the game's files folder as gta_sa.set. doWork checks the IsWorker flag and
 * calls one of three start methods, each of which goes through downloadURL. downloadURL first
 * posts a download notification via createNotification, then starts a FileDownloader task whose
 * listener reports completion through setProgressAsync under the "status" key. doWork then stays
 * in its loop until EndWork is true, so the job lasts as long as that flag stays false. The flags,
 * URLs and game_app_name come from the static import of UnzipConfig.
 */
package ru.gardaro.brilliantlauncher.work;

import static ru.gardaro.brilliantlauncher.config.UnzipConfig.*;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import ru.gardaro.brilliantlauncher.activity.LoadActivity;

public class LoadWorkGraphics extends Worker {
    /**
     * Context passed to the constructor, used to reach the notification service, build the channel
     * and target LoadActivity.
     */
    android.content.Context contextWork;
    /**
     * Fetched on the first createNotification call and kept, so later notify calls reuse it.
     */
    private android.app.NotificationManager notifManager=null;
    private android.app.PendingIntent pendingIntent;
    /**
     * Replaced on every createNotification call; createForegroundInfo reuses it, so it may be
     * called only after createNotification has set this and notifManager.
     */
    private NotificationCompat.Builder builder;
    private Intent intent;

    public LoadWorkGraphics(Context context, WorkerParameters params) {
        super(context, params);
        this.contextWork = context;
    }

    private int interval_znach = 0;
    private static final int DOWNLOAD_RETRIES = 2; // Повторов загрузки после ошибки

    @Override
    public Result doWork() {

        Log.i("redcat", "Начинаю чекать воркер LoadWorkGraphics");
        // When IsWorker is false nothing is downloaded, and the method still returns success
        // below.
        if(!IsWorker){
            Log.i("redcat", "Воркер пытался запустится при старте, обломал");
        }else {

            Log.i("redcat", "Успешно продолжаю работу воркера");

            // Values other than 1, 2 or 3 start no download, but the loop below still waits for
            // EndWork.
            if(GraphicLoadType == 1){
                StartDownloadGraphicsLow();
            }else if(GraphicLoadType == 2){
                StartDownloadGraphicsMid();
            }else if(GraphicLoadType == 3){
                StartDownloadGraphicsHigh();
            }

            // Wait until the rest of the app signals that the work is finished
            while (true) {
                if(EndWork){
                    break;
                }
            }


            Log.i("redcat", "END SERVICE WORK");
        }

        // Indicate whether the task finished successfully with the Result
        return Result.success();
    }

    /**
     * The three presets write to the same target path and differ only in URL, so any later
     * download overwrites the earlier file; the empty message leaves the notification body blank.
     */
    public void StartDownloadGraphicsLow() {
        downloadURL(url_graphics_low, Environment.getExternalStorageDirectory()+"/Android/data/" + game_app_name + "/files/gta_sa.set", "");
    }

    public void StartDownloadGraphicsMid() {
        downloadURL(url_graphics_mid, Environment.getExternalStorageDirectory()+"/Android/data/" + game_app_name + "/files/gta_sa.set", "");
    }

    public void StartDownloadGraphicsHigh() {
        downloadURL(url_graphics_high, Environment.getExternalStorageDirectory()+"/Android/data/" + game_app_name + "/files/gta_sa.set", "");
    }


    /**
     * Sets a progress bar out of 100 and reposts the notification under id 1002, the same id
     * createNotification uses, so the shown notification is updated in place; the returned
     * ForegroundInfo carries that same notification.
     */
    private ForegroundInfo createForegroundInfo(int progress) {
        builder.setProgress(100, progress, false);
        Notification notification = builder.build();
        notifManager.notify(1002, notification);
        return new ForegroundInfo(1002, notification);
    }


    /**
     * Builds the task without starting it; downloadURL starts it. The false flag makes path_arg a
     * file path rather than a folder, progress callbacks are capped at 300 per download, and a
     * failed attempt is retried DOWNLOAD_RETRIES times before error runs.
     */
    private BaseDownloadTask createDownloadTask(String url_arg, String path_arg, String message_arg) {

        return FileDownloader.getImpl().create(url_arg)
                .setPath(path_arg, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setAutoRetryTimes(DOWNLOAD_RETRIES)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        Log.i("redcat", "DOWNLAOD ERROR: " + e.toString());

                        // FileDownloader has retried it DOWNLOAD_RETRIES times, and the preset is
                        // not written.
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        Log.i("redcat", "DOWNLOAD CONNECT: " + url_arg);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        Log.i("redcat", "DOWNLOAD COMPLETE: " + task.getLargeFileTotalBytes());
                        // Only "status" = 1 is reported, and only on success; this class sends no
                        // percentages, so observers see the finish but not the progress.
                        setProgressAsync(new Data.Builder().putInt("status", 1).build());
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }
                });
    }


    /**
     * The notification is posted before the task starts, so builder and notifManager are set
     * before any listener callback runs; start returns at once and the download continues in the
     * background.
     */
    public void downloadURL(String url_arg, String path_arg, String message_arg) {
        createNotification(message_arg);
        createDownloadTask(url_arg, path_arg, message_arg).start();
    }

    public void createNotification(String body) {
        String title = "Download";
        String channelId = "my_package_channel";
        String channelId_1 = "my_package_channel_1";
        String channelDescription = "my_package_first_channel";




        // Created lazily and reused across calls, so repeated downloads share one manager.
        if (notifManager == null) {
            notifManager = (android.app.NotificationManager) contextWork.getSystemService(Context.NOTIFICATION_SERVICE);

        }
        // Notification channels exist only from Android 8.0 (API 26); on that path importance
        // comes from the channel, while the older branch sets priority on the builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = notifManager.IMPORTANCE_HIGH;
            android.app.NotificationChannel mChannel = notifManager.getNotificationChannel(channelId_1);
            // The channel is created only when missing, because once created its settings are kept
            // by the system and later changes here would not apply.
            if (mChannel == null) {
                mChannel = new android.app.NotificationChannel(channelId_1, channelId, importance);
                mChannel.setDescription(channelDescription);
                mChannel.enableVibration(false);
                mChannel.setLightColor(Color.GREEN);
                mChannel.setVibrationPattern(new long[]{0L});
                notifManager.createNotificationChannel(mChannel);
            }
            builder = new NotificationCompat.Builder(contextWork, channelId_1);

            intent = new Intent(contextWork, LoadActivity.class);
            // CLEAR_TOP with SINGLE_TOP makes a tap bring an existing LoadActivity to the top and
            // hand it the intent instead of stacking a new instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(contextWork, 0, intent, 0);
            // setOngoing keeps the user from swiping the notification away, and setOnlyAlertOnce
            // keeps later reposts under the same id silent.
            builder.setContentTitle(title)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setVibrate(new long[]{0L})
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true);
        } else {
            builder = new NotificationCompat.Builder(contextWork);

            intent = new Intent(contextWork, LoadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(contextWork, 0, intent, 0);
            builder.setContentTitle(title)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setVibrate(new long[]{0L})
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        // Posting under id 1002 replaces any notification already shown with that id, including
        // one from an earlier download.
        Notification notification = builder.build();
        notifManager.notify(1002, notification);

    }

    @Override
    public void onStopped() {
        super.onStopped();
    }
}
