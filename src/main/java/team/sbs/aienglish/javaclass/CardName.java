/*
 * Single-name holder whose name starts as an empty string rather than null.
 */
package team.sbs.aienglish.javaclass;

public class CardName {

    public String name;

    public CardName()
    {
        name = "";
    }
}
