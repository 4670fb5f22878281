/*
 * Summary row for a conversation, holding an id, a nickname, a message text, an unseen-message
 * count and a uri string.
 */
package team.sbs.aienglish.javaclass;

public class Message_Title {

    public int count_message_not_seen;
    public String message;

    public String id;

    public String nick;
    public String uri;

    public Message_Title()
    {
    }

    /**
     * Sets every field except uri, which stays null here. The empty constructor leaves all
     * references null and the count at 0.
     */
    public Message_Title(String id,String nick, String message, int count_message_not_seen)
    {
        this.id = id;
        this.message = message;
        this.count_message_not_seen = count_message_not_seen;
        this.nick = nick;
    }
}
