/*
 * A named group owning a list of CardName entries. The constructor starts both the name and the
 * list empty, so neither is null.
 */
package team.sbs.aienglish.javaclass;

import java.util.ArrayList;

public class BrandName {
    public String name;

    public BrandName()
    {
        name = "";
        cardNames = new ArrayList<>();
    }
    public ArrayList<CardName> cardNames;
}
