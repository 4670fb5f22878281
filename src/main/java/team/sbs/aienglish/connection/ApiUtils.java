package team.sbs.aienglish.connection;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the bot's and the translator's services. Both servers share one base URL, the setting
 * "aienglish.server" (a system property), which points at this machine when it is not set.
 */
public class ApiUtils {
    public static final String SERVER_SETTING = "aienglish.server";
    public static final String DEFAULT_SERVER = "http://localhost:18089/";

    public static AIBotAPI getService() {
        return getClient().create(AIBotAPI.class);
    }

    public static TranslateAPI getTranslateService() {
        return getClient().create(TranslateAPI.class);
    }

    private static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(SERVER_SETTING, DEFAULT_SERVER))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }
}
