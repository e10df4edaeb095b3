package ru.gardaro.brilliantlauncher.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One game folder and its expected byte total. The path is relative to
 * /Android/data/&lt;game_app_name&gt;/.
 */
public class FolderSizeModel {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("size")
    @Expose
    private Integer size;
    @SerializedName("path")
    @Expose
    private String path;

    public String getName() {
        return name;
    }

    public Integer getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }
}
