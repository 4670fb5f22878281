package team.sbs.aienglish.connection;

/**
 * One sound of the IPA page, read from the IPA node: its symbol and the link of its video.
 */
public class IPA {
    public String name;
    public String link;
}
