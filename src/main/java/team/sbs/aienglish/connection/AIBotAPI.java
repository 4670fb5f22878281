package team.sbs.aienglish.connection;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The chat bot. The body is the greeting as plain text, or a JSON array of AIBotResponse.
 */
public interface AIBotAPI {
    @GET("bot")
    Call<String> getAnswer(@Query("message") String message, @Query("id") String id);
}
