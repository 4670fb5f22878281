package team.sbs.aienglish.connection;

/**
 * One translated text of a TranslateResponse.
 */
public class Translation {
    private String translatedText;

    public String getTranslatedText() {
        return translatedText;
    }
}
