package team.sbs.aienglish.connection;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the bot's JSON reply. type is CHAT, GRAMMAR or SYNTAX; GRAMMAR entries describe one
 * fault, from and to being offsets into original.
 */
public class AIBotResponse {
    private String type;
    private String answer;
    private String message;
    private List<String> replacements = new ArrayList<>();
    private String original;
    private int from;
    private int to;

    public String getType() {
        return type;
    }

    public String getAnswer() {
        return answer;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getReplacements() {
        return replacements;
    }

    public String getOriginal() {
        return original;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }
}
