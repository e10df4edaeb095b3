/*
 * Declares one GET request for the graphics config JSON under the "brilliant" folder, parsed into
 * GraphicsModel.
 */
package ru.gardaro.brilliantlauncher.network.api;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.brilliantlauncher.network.models.GraphicsModel;

public interface GraphicsApiService {
    @GET("/launcher/brilliant/graphics/graphics_config.json")
    Call<GraphicsModel> getGraphicsConfig();
}
