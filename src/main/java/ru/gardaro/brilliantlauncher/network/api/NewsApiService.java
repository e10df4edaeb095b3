/*
 * Declares one GET request for the news JSON, whose top level must be an array of NewsModel items.
 */
package ru.gardaro.brilliantlauncher.network.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.brilliantlauncher.network.models.NewsModel;

public interface NewsApiService {
    @GET("/launcher/brilliant_new/news/news_config.json")
    Call<List<NewsModel>> getNews();
}
