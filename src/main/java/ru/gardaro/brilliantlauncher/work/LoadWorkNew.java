/*
 * Runs as a WorkManager worker that downloads, one at a time, the files listed in the parallel
 * arrays UnzipConfig.nameRepairArray, urlRepairArray and pathUnzipArchive, which share an index.
 * doWork returns at once unless UnzipConfig.IsWorker is set. Otherwise it starts CallRepairProcess
 * and loops until UnzipConfig.EndWork turns true. CallRepairProcess starts a single download and
 * returns, and the downloader's completed callback calls it again, so the field repair_files is
 * the cursor that carries the chain across calls. Progress text, percentages and the final
 * next_finish_repair flag reach observers as setProgressAsync Data, while a notification with id
 * 1002 shows the same progress.
 */
package ru.gardaro.brilliantlauncher.work;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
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

import java.io.File;
import java.text.DecimalFormat;

import ru.gardaro.brilliantlauncher.activity.LoadActivity;
import ru.gardaro.brilliantlauncher.config.UnzipConfig;

public class LoadWorkNew extends Worker {
    /**
     * Powers of 1024, which bytesIntoHumanReadable tries from largest to smallest.
     */
    private static final long M = 1048576; // Мегабайт
    private static final long K = 1024; // Килобайт
    private static final long G = M * K; // Гигабайт
    private static final long T = G * K; // Терабайт
    private static final int DOWNLOAD_RETRIES = 2; // Повторов загрузки после ошибки

    /**
     * Fetched lazily on the first createNotification call and reused for every later notify.
     */
    private NotificationManager notifManager = null;
    /**
     * Rebuilt by each createNotification call; createForegroundInfo updates whichever builder was
     * made last, so a notification must be created before any progress arrives.
     */
    private NotificationCompat.Builder builder;
    private Intent intent;
    private PendingIntent pendingIntent;

    /**
     * Index of the next array entry CallRepairProcess examines; it is reset in doWork and advanced
     * before each download starts.
     */
    private int repair_files = 0;
    private int downloadId = 0;
    Context contextWork;
    public LoadWorkNew(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        contextWork = context;
    }

    @Override
    public Result doWork() {
        Log.i("redcat", "Начинаю чекать воркер LoadWorkNew");
        // When the flag is off, the worker reports success without touching any file.
        if (!UnzipConfig.IsWorker) {
            Log.i("redcat", "Воркер пытался запустится при старте, обломал");
            return Result.success();
        } else {
            Log.i("redcat", "Успешно продолжаю работу воркера");
            repair_files = 0;
            // This returns as soon as the first download starts; the remaining entries run from
            // download callbacks on other threads, hence the wait loop that follows.
            CallRepairProcess();

            // Ждём, пока загрузки не отметят окончание работы
            while(!UnzipConfig.EndWork)
            {

            }
            Log.i("redcat", "END SERVICE WORK");
            return Result.success();
        }
    }
    /**
     * Trace with three entries where entry 1 is null: the first call starts entry 0 and leaves the
     * index at 1; on completion the next call skips entry 1, starts entry 2 and leaves 3; the last
     * call sees 3 equal to the length and posts the finish flag.
     */
    public void CallRepairProcess() {
        // The bound includes the length so that the finishing branch below is reached after the
        // last entry.
        while (repair_files <= UnzipConfig.nameRepairArray.length) {

            Log.i("redcat", "CallRepairProcess 2: " + repair_files + " | UnzipConfig.nameRepairArray.length: " + UnzipConfig.nameRepairArray.length);
            // Reached only after every entry has been started or skipped, so observers receive
            // next_finish_repair exactly when the chain ends.
            if (repair_files == UnzipConfig.nameRepairArray.length) {

                Log.i("redcat", "Test 2: ");
                setProgressAsync(new Data.Builder().putInt("next_finish_repair", 1).build());
                /**Завершаем обновление*/
                break;
            }
            else
            {
                Log.i("redcat", "CallRepairProcess: " + UnzipConfig.nameRepairArray[repair_files]);
                // Entries with a null name get no download; control falls through to the increment
                // at the end of the loop.
                if (UnzipConfig.nameRepairArray[repair_files] != null) {
                    Log.i("redcat", "Test: " + UnzipConfig.urlRepairArray[repair_files]);
                    downloadURL(UnzipConfig.urlRepairArray[repair_files], Environment.getExternalStorageDirectory() + "/Android/" + UnzipConfig.pathUnzipArchive[repair_files], "Обновление " + UnzipConfig.nameRepairArray[repair_files], UnzipConfig.nameRepairArray[repair_files]);
                    // The index moves past this entry before the break, so the completed callback
                    // resumes at the following one.
                    repair_files += 1;
                    break;
                }
            }
            repair_files += 1;
        }
    }

    public void downloadURL(String url_arg, String path_arg, String message_arg, String name_file){
        // path_arg must end with name_file: for ".../Android/obb/pkg/main.obb" and "main.obb" this
        // leaves the folder ".../Android/obb/pkg/", which is created with its parents if absent.
        String path_check = path_arg.substring(0, path_arg.length() - name_file.length()); // Обрезка path_arg для проверки существует ли папка
        File check_file = new File(path_check); // Проверяем есть ли папка
        if(!check_file.exists())
        {
            Log.i("redcat", "create folder");
            check_file.mkdirs();
        }
        Log.i("redcat", "path_check: "+path_check);

        createNotification(message_arg);
        // If the worker was stopped, no task starts, no completed callback fires and the chain
        // ends here.
        if(!isStopped()) {
            downloadId = createDownloadTask(url_arg, path_arg, message_arg).start();
        }
    }

    private BaseDownloadTask createDownloadTask(String url_arg, String path_arg, String message_arg){
        Log.i("redcat", "createDownload");
        // setPath with false treats path_arg as the full file path rather than a directory; failed
        // attempts are retried DOWNLOAD_RETRIES times before error is called.
        return FileDownloader.getImpl().create(url_arg)
                .setPath(path_arg, false) // self path, false
                .setCallbackProgressTimes(300) // UI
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
                        // Both sizes must be positive: a zero total would make the percentage
                        // meaningless, and bytesIntoHumanReadable throws for values below 1.
                        if (soFarBytes > 0 && totalBytes > 0){
                            // For example 26214400 of 104857600 bytes gives 0.25, then 25 after
                            // multiplying and truncating.
                            int percent = (int) ((soFarBytes / (double) totalBytes) * 100); // Процент скачанного
                            // Устанавливаем информацию о скачанном
                            setForegroundAsync(createForegroundInfo(percent));
                            // The megabyte string reads like "25 MB из 100 MB" for the example
                            // above.
                            setProgressAsync(new Data.Builder().putInt("progress", percent).putInt("progress_max", 100).putString("message", message_arg).putString("megabyte", bytesIntoHumanReadable(soFarBytes)+" из "+bytesIntoHumanReadable(totalBytes)).build());
                            Log.i("redcat", "Message: " + message_arg + " | Percent: "+percent+"%");
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        Log.i("redcat", "Error download: " + e.getMessage());
                        // FileDownloader has retried it DOWNLOAD_RETRIES times: the loading screen
                        // shows the error and the chain stops.
                        setProgressAsync(new Data.Builder().putString("message", "Ошибка загрузки: " + e).build());
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        // The index was already advanced in CallRepairProcess, so this starts the
                        // next download or posts the finish flag.
                        CallRepairProcess();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }
                });
    }

    public static String bytesIntoHumanReadable(long bytes) {
        final long[] dividers = new long[] { T, G, M, K, 1 };
        final String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };
        // Zero and negative sizes are rejected instead of falling through with a null result.
        if(bytes < 1)
            throw new IllegalArgumentException("Invalid file size: " + bytes);
        String result = null;
        for(int i = 0; i < dividers.length; i++){
            final long divider = dividers[i];
            // The first divider not larger than the value wins: 1536 bytes stops at K and becomes
            // "1.5 KB", and 500 bytes reaches 1 and stays "500 B".
            if(bytes >= divider){
                result = format(bytes, divider, units[i]);
                break;
            }
        }
        return result;
    }
    private static String format(long value, long bytes, String unit) {
        double result = value;
        // A divider of 1 leaves the byte count unchanged.
        if (bytes > 1){
            result /= bytes;
        }
        // The pattern groups thousands and keeps at most one decimal, so 2500000 bytes divided by
        // M, about 2.38, prints as "2.4 MB" using the default locale's separators.
        return new DecimalFormat("#,##0.#").format(result) + " " + unit;
    }

    /**
     * Requires createNotification to have set builder and notifManager. It reposts id 1002,
     * updating the same notification in place, and makes the worker show it in the foreground.
     */
    private ForegroundInfo createForegroundInfo(int progress) {
        // A maximum of 100 matches the percent computed in the progress callback, and false keeps
        // the bar determinate.
        builder.setProgress(100, progress, false);
        Notification notification = builder.build();
        notifManager.notify(1002, notification);
        return new ForegroundInfo(1002, notification);
    }

    public void createNotification(String body) {
        String NOTIFICATION_CHANNEL_ID = "my_package_channel_1";
        String NOTIFICATION_CHANNEL_NAME = "my_package_channel";
        String NOTIFICATION_CHANNEL_DESCRIPTION = "my_package_first_channel";
        String title = "Установка";
        // On API 26 and later the notification needs a channel, so the channel is created once and
        // found by id on later calls.
        if (notifManager == null) {
            notifManager = (NotificationManager) contextWork.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = notifManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            if (mChannel == null) {
                mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
                mChannel.setDescription(NOTIFICATION_CHANNEL_DESCRIPTION);
                mChannel.enableVibration(false);
                mChannel.setLightColor(Color.GREEN);
                mChannel.setVibrationPattern(new long[]{0L});
                notifManager.createNotificationChannel(mChannel);
            }
            builder = new NotificationCompat.Builder(contextWork, NOTIFICATION_CHANNEL_ID);
            intent = new Intent(contextWork, LoadActivity.class);
            // Tapping the notification brings LoadActivity forward, reusing the instance already
            // on top instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(contextWork, 0, intent, 0);
            builder.setContentTitle(title)  // required
                    .setSmallIcon(android.R.drawable.stat_sys_download)   // required (!!!)
                    .setVibrate(new long[]{0L})
                    .setContentText(body)  // required
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true);
        } else {
            // Older platforms have no channels, so importance is set through the builder's
            // priority instead.
            builder = new NotificationCompat.Builder(contextWork);
            intent = new Intent(contextWork, LoadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(contextWork, 0, intent, 0);
            builder.setContentTitle(title)  // required
                    .setSmallIcon(android.R.drawable.stat_sys_download)   // required (!!!)
                    .setVibrate(new long[]{0L})
                    .setContentText(body)  // required
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_HIGH); // this is deprecated in API 26 but you can still use for below 26
        }
        Notification notification = builder.build();
        // Reusing id 1002, the same id the foreground info uses, replaces the previous download's
        // notification rather than adding another.
        notifManager.notify(1002, notification);
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    /**
     * Sums file lengths depth first: a folder holding a 100-byte file and a subfolder with a
     * 50-byte file yields 150.
     */
    private long getFolderSize(File folder){
        long foldersize = 0;

        File[] filelist = folder.listFiles();
        int count = filelist.length;
        for (int m = 0; m < count; m ++){
            if(filelist[m].isFile()){
                foldersize += filelist[m].length();
            }else{
                foldersize += getFolderSize(filelist[m]);
            }
        }
        return foldersize;
    }

    public void delete(File file) {
        if (!file.exists())
            return;
        if (file.isDirectory()) {
            // Children are removed first because File.delete does not remove a directory that
            // still has entries.
            for (File f : file.listFiles())
                delete(f);
            file.delete();
        } else {
            file.delete();
        }
    }
}
