package ru.gardaro.brilliantlauncher.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One news card: the image shown in the strip and the link a tap opens.
 */
public class NewsModel {
    @SerializedName("url_image")
    @Expose
    private String urlImage;
    @SerializedName("url_button")
    @Expose
    private String urlButton;

    public String getUrlImage() {
        return urlImage;
    }

    public String getUrlButton() {
        return urlButton;
    }
}
