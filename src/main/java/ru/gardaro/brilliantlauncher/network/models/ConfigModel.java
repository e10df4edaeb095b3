/*
 * Holds the launcher config that Gson reads from JSON: five URL strings, plus integers for
 * available space and for the launcher and client versions. Each field is bound to its snake_case
 * JSON key by SerializedName, so renaming a Java field is harmless, but changing an annotation
 * string breaks the mapping.
 */
package ru.gardaro.brilliantlauncher.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigModel {
    /**
     * Expose has no effect with the default Gson from GsonConverterFactory.create(); it only
     * matters for a Gson built to skip fields that lack the annotation.
     */
    @SerializedName("url_case")
    @Expose
    private String urlCase;
    @SerializedName("url_vip")
    @Expose
    private String urlVip;
    @SerializedName("url_lk")
    @Expose
    private String urlLk;
    @SerializedName("url_client")
    @Expose
    private String urlClient;
    @SerializedName("url_launcher")
    @Expose
    private String urlLauncher;
    /**
     * The numeric fields are boxed Integers, so a key missing from the JSON leaves them null.
     * Comparing getVersionLauncher() with an int then auto-unboxes it and throws
     * NullPointerException.
     */
    @SerializedName("space_available")
    @Expose
    private  Integer spaceAvailable;
    @SerializedName("version_launcher")
    @Expose
    private Integer versionLauncher;
    @SerializedName("version_client")
    @Expose
    private Integer versionClient;

    public String getUrlCase() {
        return urlCase;
    }

    public void setUrlCase(String urlCase) {
        this.urlCase = urlCase;
    }

    public String getUrlVip() {
        return urlVip;
    }

    public void setUrlVip(String urlVip) {
        this.urlVip = urlVip;
    }

    public String getUrlLk() {
        return urlLk;
    }

    public void setUrlLk(String urlLk) {
        this.urlLk = urlLk;
    }

    public String getUrlClient() {
        return urlClient;
    }

    public void setUrlClient(String urlClient) {
        this.urlClient = urlClient;
    }

    public String getUrlLauncher() {
        return urlLauncher;
    }

    public void setUrlLauncher(String urlLauncher) {
        this.urlLauncher = urlLauncher;
    }

    public Integer getSpaceAvailable() {
        return spaceAvailable;
    }

    public void setSpaceAvailable(Integer spaceAvailable) {
        this.spaceAvailable = spaceAvailable;
    }

    public Integer getVersionLauncher() {
        return versionLauncher;
    }

    public void setVersionLauncher(Integer versionLauncher) {
        this.versionLauncher = versionLauncher;
    }

    public Integer getVersionClient() {
        return versionClient;
    }

    public void setVersionClient(Integer versionClient) {
        this.versionClient = versionClient;
    }
}
