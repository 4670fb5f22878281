/*
 * Plain holder pairing a book's name with a link string, both unset until assigned.
 */
package team.sbs.aienglish.javaclass;

public class Book {
    public String name;
    public String link;
}
