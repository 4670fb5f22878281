/*
 * A named, numbered room with a flag for being in it. It is Serializable, so instances can be
 * written through Java serialization.
 */
package team.sbs.aienglish.javaclass;

import java.io.Serializable;

public class Room implements Serializable {
    public String name;
    public int number;
    /**
     * Starts false unless the three-argument constructor sets it.
     */
    public boolean onRoom = false;
    public Room()
    {

    }
    public Room(String name, int number, boolean onRoom) {
        this.name = name;
        this.number = number;
        this.onRoom = onRoom;
    }
}
