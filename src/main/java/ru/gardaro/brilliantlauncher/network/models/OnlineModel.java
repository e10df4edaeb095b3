/*
 * Gson fills one server entry from JSON keys named in snake_case, and SplashActivity.LoadConfig
 * copies each getter into UnzipConfig's parallel arrays. Every numeric field is a boxed Integer,
 * so a key missing from the JSON leaves null rather than 0.
 */
package ru.gardaro.brilliantlauncher.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One server card. The flags double_exp, update_on and shipping_on are 1 to show their badge and 0
 * to hide it.
 */
public class OnlineModel {
    @SerializedName("number")
    @Expose
    private Integer number;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("online")
    @Expose
    private Integer online;
    /**
     * Shown beside online; HomeTest expects 37 and 120 to appear as "37" and "/120".
     */
    @SerializedName("online_max")
    @Expose
    private Integer onlineMax;
    /**
     * The three badge flags are compared against 1 and 0 only.
     */
    @SerializedName("double_exp")
    @Expose
    private Integer doubleExp;
    @SerializedName("update_on")
    @Expose
    private Integer updateOn;
    @SerializedName("shipping_on")
    @Expose
    private Integer shippingOn;
    /**
     * ip and port are copied into UnzipConfig as they stand, unvalidated.
     */
    @SerializedName("ip")
    @Expose
    private String ip;
    @SerializedName("port")
    @Expose
    private Integer port;
    @SerializedName("image")
    @Expose
    private String image;

    public Integer getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public Integer getOnline() {
        return online;
    }

    public Integer getOnlineMax() {
        return onlineMax;
    }

    public Integer getDoubleExp() {
        return doubleExp;
    }

    public Integer getUpdateOn() {
        return updateOn;
    }

    public Integer getShippingOn() {
        return shippingOn;
    }

    public String getIp() {
        return ip;
    }

    public Integer getPort() {
        return port;
    }

    public String getImage() {
        return image;
    }
}
