/*
 * Runs the game install as a WorkManager job. It downloads each selected archive in turn, extracts
 * them one after another with 7-Zip into the external Android folder, then downloads the client
 * APK and deletes the archives. Each step is started from the completion of the step before it, so
 * point, point_unzip and DownloadClientComplete carry the position through the chain, while doWork
 * keeps the worker alive by looping until UnzipConfig.EndWork reads true. Progress is published
 * through setProgressAsync under "progress", "message", "megabyte", "progress_max" and finally
 * "install".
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

public class LoadWork extends Worker {


    //Notification//
    private NotificationManager notifManager=null;
    /**
     * builder is created by createNotification and reused by createForegroundInfo, so a
     * notification has to be built before any progress update. downloadURL does this before it
     * starts each task.
     */
    private NotificationCompat.Builder builder;
    private Intent intent;
    private PendingIntent pendingIntent;
    //Notification//

    Context contextWork;
    /**
     * Binary unit sizes for bytesIntoHumanReadable: K is 1024 bytes, M is 1048576, and G and T are
     * the next powers of 1024.
     */
    private static final long K = 1024;
    private static final long M = K * K;
    private static final long G = M * K;
    private static final long T = G * K;
    /**
     * Index into the parallel UnzipConfig arrays nameArchive, urlArchive and booleanArchive during
     * the download pass.
     */
    private int point = 0;
    /**
     * The same kind of index for the extraction pass, which starts only after every download has
     * finished.
     */
    private int point_unzip = 0;
    /**
     * Tells the shared completed callback whether the finished task was the client APK (true) or
     * an archive (false).
     */
    private boolean DownloadClientComplete = false;
    /**
     * Counts progress callbacks so that only every second one updates the notification and the
     * reported progress.
     */
    private int interval_znach = 0;
    private static final int DOWNLOAD_RETRIES = 2; // Повторов загрузки после ошибки


    /**
     * Keeps the context for building file paths and notifications.
     */
    public LoadWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

        contextWork = context;

    }

    @Override

    public Result doWork() {

        Log.i("redcat","Начинаю чекать воркер LoadWork");
        // When IsWorker is false, the job returns success without downloading anything.
        if (UnzipConfig.IsWorker == false){

            Log.i("redcat","Воркер пытался запустится при старте, обломал");

        }else{

            Log.i("redcat","Успешно продолжаю работу воркера");

            // Resets the chain state so a rerun starts from the first archive and is not mistaken
            // for the client download.
            point = 0;
            point_unzip = 0;
            DownloadClientComplete = false;

            StartDownloadArchive();

            // Ждём, пока работа не будет помечена завершённой
            Boolean checkload = true;
            // Downloads and extractions report back on other threads, so this loop is what keeps
            // doWork open. It ends only once UnzipConfig.EndWork reads true, and nothing in this
            // class sets that flag.
            while (checkload) {

                if (UnzipConfig.EndWork == true){
                    checkload = false;
                }

            }




            Log.i("redcat","END SERVICE WORK");

        }



        return Result.success();
    }

    /**
     * Moves point forward, downloading archives whose booleanArchive flag is true and skipping the
     * rest. The next call comes from the completed callback, so only one download runs at a time.
     * Example: with flags {true, false, true}, archive 0 downloads, then point moves to 1
     * (skipped) and on to 2, and after that download point reaches 3, which ends the loop and
     * starts extraction.
     */
    public void StartDownloadArchive() {

        if (point < UnzipConfig.nameArchive.length) {

            Log.i("redcat", "Vhod v zhopy: " + UnzipConfig.urlArchive[point] + " | " + UnzipConfig.booleanArchive[point]);
            if(UnzipConfig.booleanArchive[point]){
                // The counter in the message is zero-based, so the first of three archives reads
                // [0/3]. Files are saved in the app's own external Downloads directory.
                downloadURL(UnzipConfig.urlArchive[point], contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)  + "/" + UnzipConfig.nameArchive[point],"Скачивание игры [" + point + "/" + UnzipConfig.nameArchive.length + "]");
            }else{
                point++;
                StartDownloadArchive();
            }

        }else{

            Log.i("redcat","Стартую распаковку");


            StartUnzipArchive();
        }
    }

    /**
     * Sets the shared builder's bar to progress out of 100, reposts notification 1002, and wraps
     * the same notification for setForegroundAsync.
     */
    private ForegroundInfo createForegroundInfo(int progress) {





        builder.setProgress(100, progress, false);

        Notification notification = builder.build();

        notifManager.notify(1002, notification);

        return new ForegroundInfo(1002, notification);
    }

    /**
     * Passing false to setPath treats path as the target file rather than a directory.
     * setAutoRetryTimes makes the library retry a failed download before error is called.
     */
    private BaseDownloadTask createDownloadTask(String url, String path, String message_arg) {
        return FileDownloader.getImpl().create(url)
                .setPath(path, false)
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
                        // Example: with 500 MB already finished in TotalBytesToDownload, 250 MB of
                        // the current file received and AllBytesArchiveSize at 1000 MB, (500 +
                        // 250) / 1000 * 100 gives 75. The cast to double keeps the division from
                        // truncating.
                        if (soFarBytes > 0 && totalBytes > 0) {
                            Log.i("redcat","!!!!!!!!!!!! " + UnzipConfig.AllBytesArchiveSize);
                            int progress_bar = (int) (((double)UnzipConfig.TotalBytesToDownload + soFarBytes) / UnzipConfig.AllBytesArchiveSize * 100);
                            Log.i("redcat","WHAT???? " + progress_bar);
                            interval_znach++;
                            // Only every second callback is published, after which the counter
                            // resets, so the notification and UI are refreshed half as often.
                            if(interval_znach == 2){
                                setForegroundAsync(createForegroundInfo(progress_bar));
                                setProgressAsync(new Data.Builder().putInt("progress", progress_bar).putString("message", message_arg).putString("megabyte", bytesIntoHumanReadable((UnzipConfig.TotalBytesToDownload+soFarBytes)) + " из " + bytesIntoHumanReadable(UnzipConfig.AllBytesArchiveSize)).build());
                                interval_znach = 0;
                            }

                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        Log.i("redcat", "DOWNLAOD ERROR: " + e.toString());
                        // FileDownloader has retried it DOWNLOAD_RETRIES times: the loading screen
                        // shows the error.
                        setProgressAsync(new Data.Builder().putString("message", "Ошибка загрузки: " + e).build());

                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        Log.i("redcat", "DOWNLOAD CONNECT: " + url);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        Log.i("redcat", "DOWNLOAD COMPLETE: " + task.getLargeFileTotalBytes());

                        // Adds the finished file's size to the running total, so the next
                        // download's percentage starts where this one ended.
                        UnzipConfig.TotalBytesToDownload = UnzipConfig.TotalBytesToDownload + task.getLargeFileTotalBytes();

                        // This is true only after every extraction has run, so the task that just
                        // completed is the client APK. The archives are removed and "install" = 1
                        // is published.
                        if(DownloadClientComplete){
                            Log.i("redcat", "Всё закончил");


                            // Deletes the first countArchive names. Names that were skipped and
                            // never downloaded are passed over by delete's existence check.
                            for(int i =0; i < UnzipConfig.countArchive; i++){

                                delete(new File( contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)  + "/" + UnzipConfig.nameArchive[i]));
                                Log.i("redcat", "DELETE: "+ UnzipConfig.nameArchive[i]);
                            }








                            setProgressAsync(new Data.Builder().putInt("install",1).build());

                        }else{
                            // An archive has finished, so move to the next index and continue the
                            // download chain from this callback.
                            point++;
                            StartDownloadArchive();

                        }

                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }
                });
    }

    /**
     * The notification is built first so that builder exists before the first progress callback
     * reaches createForegroundInfo.
     */
    public void downloadURL(String url_arg, String path_arg, String message_arg){

        createNotification(message_arg);

        createDownloadTask(url_arg, path_arg, message_arg).start();

    }

    /**
     * Mirrors StartDownloadArchive using point_unzip, extracting only archives whose flag is true
     * into the external Android folder. After the last one it switches to the client download.
     */
    public void StartUnzipArchive() {
        if (point_unzip < UnzipConfig.nameArchive.length) {

            if(UnzipConfig.booleanArchive[point_unzip]){
            onUnzip7Zip(contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)  + "/" + UnzipConfig.nameArchive[point_unzip],Environment.getExternalStorageDirectory() + "/Android/","Распаковка архивов[" + point_unzip + "/" + UnzipConfig.nameArchive.length + "]", UnzipConfig.nameArchive[point_unzip]);
            }else{
                point_unzip = point_unzip+ 1;
                StartUnzipArchive();
            }


        }else{

            // Set before the download starts, so that download's completed callback takes the
            // final branch.
            DownloadClientComplete = true;

            downloadURL(UnzipConfig.url_client, contextWork.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)  + "/" + "client.apk" ,"Скачивание клиента");


        }
    }


    /**
     * On Android 8.0 and later it creates the notification channel once, because a channel has to
     * exist before anything is posted to it; older versions set a priority instead. Each call
     * replaces builder, intent and pendingIntent and posts under id 1002, so the new text replaces
     * the previous notification. Tapping the notification opens LoadActivity, reusing an existing
     * instance through CLEAR_TOP and SINGLE_TOP.
     */
    public void createNotification(String body){

        String title = "Установка";
        String name = "my_package_channel"; // Channel name
        String id = "my_package_channel_1"; // Channel id
        String description = "my_package_first_channel"; // The user-visible description of the channel.

        if (notifManager == null) {
            notifManager = (NotificationManager) contextWork.getSystemService(Context.NOTIFICATION_SERVICE);

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = notifManager.getNotificationChannel(id);
            if (mChannel == null) {
                mChannel = new NotificationChannel(id, name, importance);
                mChannel.setDescription(description);
                mChannel.enableVibration(false);
                mChannel.setLightColor(Color.GREEN);
                mChannel.setVibrationPattern(new long[]{ 0 });


                notifManager.createNotificationChannel(mChannel);


            }
            builder = new NotificationCompat.Builder(contextWork,id);
            intent = new Intent(contextWork, LoadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(contextWork, 0, intent, 0);
            builder.setContentTitle(title)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setVibrate(new long[]{ 0 })
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title).setOnlyAlertOnce(true)
                    .setOngoing(true);
        }
        else {

            builder = new NotificationCompat.Builder(contextWork);
            intent = new Intent(contextWork, LoadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(contextWork, 0, intent, 0);
            builder.setContentTitle(title)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setVibrate(new long[]{ 0 })
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title).setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        Notification notification =  builder.build();

        notifManager.notify(1002, notification);

    }

    /**
     * Runs 7-Zip on its own thread so the extraction does not block the caller. On success it
     * advances point_unzip and starts the next archive from that same thread, so extractions still
     * run one at a time.
     */
    private void onUnzip7Zip(String path,String destination_arg, String message, String filename) {




            new Thread() {
                public void run() {

                    createNotification(message);

                    // Extraction reports a step count rather than a percentage: "progress" is the
                    // archive index and "progress_max" is the number of archives.
                    setProgressAsync(new Data.Builder().putInt("progress", point_unzip).putString("message", message).putInt("progress_max",UnzipConfig.nameArchive.length).build());

                    String cmd = Command.getExtractCmd(path,destination_arg);


                    int result = P7ZipApi.executeCommand(cmd);

                    Log.i("redcat","TESTTEST: " + result);

                    // A failed extraction stops before the archives are deleted, and the loading
                    // screen shows which archive failed.
                    if(result != 0){
                        setProgressAsync(new Data.Builder().putString("message", "Ошибка распаковки " + filename + ": " + result).build());
                        return;
                    }

                    point_unzip++;
                    StartUnzipArchive();

                }

            }.start();








    }

    /**
     * Picks the largest unit that does not exceed the value and formats the result with at most
     * one decimal and grouping separators. Example: 1536 bytes is below M but at least K, so it
     * becomes 1536 / 1024 = "1.5 KB" in a locale that uses a decimal point. Zero or negative sizes
     * throw.
     */
    public static String bytesIntoHumanReadable(long bytes) {

        long[] dividers = new long[] { T, G, M, K, 1 };
        String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };
        if(bytes < 1)
            throw new IllegalArgumentException("Invalid file size: " + bytes);
        String result = null;
        for(int i = 0; i < dividers.length; i++){
            final long divider = dividers[i];
            if(bytes >= divider){
                result = format(bytes, divider, units[i]);
                break;
            }
        }
        return result;
    }

    private static String format(long value, long divider, String unit) {
        // A divider of 1 leaves whole bytes unchanged, so 900 becomes "900 B".
        double result =
                divider > 1 ? (double) value / divider : value;
        return new DecimalFormat("#,##0.#").format(result) + " " + unit;
    }

    @Override
    public void onStopped() {
        super.onStopped();



    }

    /**
     * Removes a file, or a whole directory tree depth-first. Children go first because File.delete
     * does not remove a non-empty directory. A path that doesn't exist is ignored.
     */
    public void delete(File file) {

        if(!file.exists()){
            return;
        }

        if(file.isDirectory()){

            //delete all the directory contents, then the directory itself
            for (File fileDelete : file.listFiles()) {
                //recursive delete
                delete(fileDelete);
            }

            file.delete();

        }else{
            //if file, then delete it
            file.delete();
        }
    }
}
