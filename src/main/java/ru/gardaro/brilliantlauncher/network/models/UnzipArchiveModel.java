package ru.gardaro.brilliantlauncher.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One game file of the unzip manifest: its expected size, its path under /Android/ and the URL it
 * is downloaded from.
 */
public class UnzipArchiveModel {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("size")
    @Expose
    private Integer size;
    @SerializedName("path")
    @Expose
    private String path;
    @SerializedName("url")
    @Expose
    private String url;

    public String getName() {
        return name;
    }

    public Integer getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }
}
