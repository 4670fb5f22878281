/*
 * One stored chat message: its text, an id and a read flag.
 */
package team.sbs.aienglish.javaclass;

public class Message {
    public String message;
    public String id;
    public boolean read;

    public Message()
    {
    }

    public Message(String message, String id) {

        this.message = message;
        // New messages start unread. The empty constructor also leaves read false, through Java's
        // default.
        this.read = false;
        this.id = id;
    }


}
