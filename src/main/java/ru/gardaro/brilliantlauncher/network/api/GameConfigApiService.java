/*
 * Declares one GET request for the game config JSON, which is parsed into GameConfigModel with its
 * GPU cache URLs.
 */
package ru.gardaro.brilliantlauncher.network.api;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.brilliantlauncher.network.models.GameConfigModel;

public interface GameConfigApiService {
    @GET("/launcher/brilliant_new/game/game_config.json")
    Call<GameConfigModel> getGameConfig();
}
