/*
 * Fetches a list of FolderSizeModel from a path the caller supplies, inserted unencoded so its
 * slashes stay path separators.
 */
package ru.gardaro.brilliantlauncher.network.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import ru.gardaro.brilliantlauncher.network.models.FolderSizeModel;

public interface FolderSizeApiService {
    @GET("{url}")
    Call<List<FolderSizeModel>> getFolderSize(@Path(value = "url", encoded = true) String url);
}
