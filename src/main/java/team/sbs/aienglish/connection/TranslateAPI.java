package team.sbs.aienglish.connection;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The translator (Translate v2 REST shape). The body is read through TranslateResponse.
 */
public interface TranslateAPI {
    @GET("language/translate/v2")
    Call<String> translate(@Query("key") String key, @Query("target") String target, @Query("q") String text);
}
