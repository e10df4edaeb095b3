/*
 * Holds three strings from the graphics config JSON, one for each quality level. The fields are
 * declared low, high, mid, but Gson binds by key name, so the order does not matter. A key the
 * JSON lacks leaves its field null.
 */
package ru.gardaro.brilliantlauncher.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GraphicsModel {

    @SerializedName("low_graphics")
    @Expose
    private String lowGraphics;
    @SerializedName("high_graphics")
    @Expose
    private String highGraphics;
    @SerializedName("mid_graphics")
    @Expose
    private String midGraphics;

    public String getLowGraphics() {
        return lowGraphics;
    }

    public void setLowGraphics(String lowGraphics) {
        this.lowGraphics = lowGraphics;
    }

    public String getHighGraphics() {
        return highGraphics;
    }

    public void setHighGraphics(String highGraphics) {
        this.highGraphics = highGraphics;
    }

    public String getMidGraphics() {
        return midGraphics;
    }

    public void setMidGraphics(String midGraphics) {
        this.midGraphics = midGraphics;
    }
}
