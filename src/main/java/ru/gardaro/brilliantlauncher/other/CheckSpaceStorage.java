/*
 * Reports the free space on primary external storage in megabytes, as the file system's block size
 * times its available block count, divided by 1048576.
 */
package ru.gardaro.brilliantlauncher.other;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class CheckSpaceStorage {
    public float megabytesAvailable(){

        // получаем путь к SD
        File sdcard = Environment.getExternalStorageDirectory();
        // проверяем доступный объем SD
        StatFs stat = new StatFs(sdcard.getPath());
        // вычисляем объем
        float sdAvailSize = stat.getBlockSizeLong()
                * stat.getAvailableBlocksLong()
                / 1048576f;

        // Example: 4096-byte blocks with 262144 of them available give 1073741824 bytes, which
        // divided by 1048576 returns 1024.0.
        return sdAvailSize;
    }


}
