/*
 * Declares one GET request for the monitoring JSON, a top-level array parsed into a list of
 * OnlineModel.
 */
package ru.gardaro.brilliantlauncher.network.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.brilliantlauncher.network.models.OnlineModel;

public interface OnlineApiService {
    @GET("/launcher/brilliant_new/monitoring/online.json")
    Call<List<OnlineModel>> getOnline();
}
