/*
 * Fetches a list of UnzipArchiveModel from a path the caller supplies, inserted unencoded so its
 * slashes stay separators.
 */
package ru.gardaro.brilliantlauncher.network.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import ru.gardaro.brilliantlauncher.network.models.UnzipArchiveModel;

public interface UnzipArchiveApiService {
    @GET("{url}")
    Call<List<UnzipArchiveModel>> getUnzipArchive(@Path(value = "url", encoded = true) String url);
}
