/*
 * Stores the three forms of an irregular verb.
 */
package team.sbs.aienglish.javaclass;

public class Entity_Irregular_Verb {
    public String infinitive;
    public String pastParticiple;
    public String pastSimple;

    /**
     * The arguments run infinitive, past simple, past participle, which is not the field order, so
     * callers must pass the simple past second.
     */
    public Entity_Irregular_Verb(String infinitive, String pastSimple, String pastParticiple)
    {
        this.infinitive = infinitive;
        this.pastParticiple = pastParticiple;
        this.pastSimple = pastSimple;
    }

}
