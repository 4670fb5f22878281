/*
 * Pair of a key string and a data string; the empty constructor leaves both null.
 */
package team.sbs.aienglish.javaclass;

public class DataKey {
    public String key;
    public String data;

    public DataKey()
    {
    }

    public DataKey(String key, String data)
    {
        this.data = data;
        this.key = key;
    }
}
