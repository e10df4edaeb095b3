/*
 * Carries three download URLs read from the game config JSON, one for each GPU family: Adreno,
 * Mali and PowerVR. A key missing from the JSON makes its getter return null, so a caller picking
 * the URL for the detected GPU must handle that case.
 */
package ru.gardaro.brilliantlauncher.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GameConfigModel {
    @SerializedName("url_adreno_cache")
    @Expose
    private String urlAdrenoCache;
    @SerializedName("url_mali_cache")
    @Expose
    private String urlMaliCache;
    @SerializedName("url_powervr_cache")
    @Expose
    private String urlPowervrCache;

    public String getUrlAdrenoCache() {
        return urlAdrenoCache;
    }

    public void setUrlAdrenoCache(String urlAdrenoCache) {
        this.urlAdrenoCache = urlAdrenoCache;
    }

    public String getUrlMaliCache() {
        return urlMaliCache;
    }

    public void setUrlMaliCache(String urlMaliCache) {
        this.urlMaliCache = urlMaliCache;
    }

    public String getUrlPowervrCache() {
        return urlPowervrCache;
    }

    public void setUrlPowervrCache(String urlPowervrCache) {
        this.urlPowervrCache = urlPowervrCache;
    }
}
