/*
 * Gson target for the translator's JSON: the "data" object maps to Data, whose "translations" list
 * holds Translation entries; a field absent from the reply is left null.
 */
package team.sbs.aienglish.connection;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The translator's reply: {"data":{"translations":[{"translatedText":"..."}]}}.
 */
public class TranslateResponse {
    @SerializedName("data")
    private Data response;

    public Data getResponse() {
        return response;
    }

    public static class Data {
        @SerializedName("translations")
        private List<Translation> response;

        public List<Translation> getResponse() {
            return response;
        }
    }
}
