/*
 * Holds process-wide mutable state as public static fields that screens read and write directly
 * instead of passing values around. HomeFragment copies the server and news arrays into adapters,
 * reads renderer to pick a folder-size list, stores the fetched folder sizes, and sets LoadType
 * before opening LoadActivity. Values live only as long as the process, and a field still null
 * means nothing has set it yet.
 */
package ru.gardaro.brilliantlauncher.config;

import android.graphics.Bitmap;

public class UnzipConfig {

    public static boolean IsStorage = false;
    public static boolean IsRecordAudio = false;
    public static String game_app_name = "com.jalmeza.cr";
    public static int version_launcher = 0;
    public static int version_client = 0;
    /**
     * Compared against free storage in megabytes before a full download is allowed.
     */
    public static int SpaceAvailable = 0;
    public static boolean IsGame = true;
    public static long AllBytesArchiveSize = 0;
    public static long TotalBytesToDownload = 0;
    public static int LoadType = 0; // 4 - проверить файл и исправить | 5 - полное скачивание

    public static String[] nameArchive = null;
    public static String[] hashArchive = null;
    public static String[] urlArchive = null;

    public static String url_case;
    public static String url_client;
    public static String url_lk;
    public static String url_vip;
    public static String url_launcher;
    public static String url_graphics_high;
    public static String url_graphics_mid;
    public static String url_graphics_low;
    public static String url_cache_game;

    /**
     * Parallel with url_news_button and bitmap_news_image: HomeFragment loops over this array's
     * length and reads the other two at the same index, so they must be at least as long.
     */
    public static String[] url_news_image;
    public static String[] url_news_button;

    /**
     * Filled together from one folder-size response; index i of each describes one folder relative
     * to the game's data directory, with its expected total size in bytes.
     */
    public static String[] pathFolderSize;
    public static Integer[] sizeFolderSize;
    public static String[] nameFolderSize;

    public static Bitmap bitmap_news_image[];

    public static int GraphicLoadType = 0;
    public static String FileHashSamp = "http://dl.launcher.example";
    public static boolean EndWork = false;
    public static boolean IsWorker = false;
    /**
     * Searched for the substrings adreno, tegra, mali and powervr to choose which folder-size list
     * to fetch.
     */
    public static String renderer = "";
    public static boolean [] booleanArchive;
    public static int countArchive = 0;
    public static int countUnzipArchive = 0;
    public static String [] nameUnzipArchive;
    public static String [] pathUnzipArchive;
    public static String [] urlUnzipArchive;
    public static Integer[] sizeUnzipArchive;
    //repair files main
    public static String[] nameRepairArray = null;
    public static String[] urlRepairArray = null;

    //server
    public static String[] ipServer_config = null;
    /**
     * Server arrays are parallel; numberServer_config's length decides how many entries
     * HomeFragment reads from this and each other server array.
     */
    public static String[] imageServer_config = null;
    public static String[] nameServer_config = null;
    public static Integer[] numberServer_config = null;
    public static Integer[] onlineServer_config = null;
    public static Integer[] onlineMaxServer_config = null;
    public static Integer[] portServer_config = null;
    public static Integer[] shippingOnServer_config = null;
    public static Integer[] doubleExpServer_config = null;
    public static Integer[] UpdateOnServer_config = null;
    public static Bitmap bitmapServer_config[];
}
