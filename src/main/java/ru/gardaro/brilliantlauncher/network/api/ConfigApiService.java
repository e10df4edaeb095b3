/*
 * Declares one GET request for the launcher config JSON, which is parsed into ConfigModel.
 */
package ru.gardaro.brilliantlauncher.network.api;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.brilliantlauncher.network.models.ConfigModel;

public interface ConfigApiService {
    @GET("/launcher/brilliant_new/config_launcher.json")
    Call<ConfigModel> getConfig();

}
