/*
 * Holds a fixed pool of canned greeting lines and returns one picked at random on each call. Each
 * entry joins two to four sentences with underscores, and the class never splits them, so whoever
 * uses the result must separate the parts.
 */
package team.sbs.aienglish.javaclass;

import java.util.Random;

public class BagOfGreetings {
    /**
     * Static and shared by all callers. Its length alone bounds the random index, so entries can
     * be added or removed without touching getGreeting. It must stay non-empty, because nextInt(0)
     * throws IllegalArgumentException.
     */
    private static String[] bagOfGreetings ={
            "Hello!_Nice to see you_How do you feel?",
            "Hi!_Nice to see you_How do you feel?",
            "Hello!_Good to see you_How do you feel?",
            "Hi!_Good to see you_How do you feel?",
            "Hello!_Good to see you_How are you today?",
            "Hi!_Good to see you_How are you today?",
            "Hello!_Nice to see you_How are you today?",
            "Hi!_Nice to see you_How are you today?",
            "Hello!_Nice to see you_How's your day?",
            "Hi!_Nice to see you_How's your day?",
            "Hello!_How are you today?",
            "Hi!_How are you today?",
            "Hello!_How do you feel?",
            "Hi!_How do you feel?",
            "Hello!_How's your day?",
            "Hi!_How's your day?",
            "Hello!_What do you want to me?",
            "Hi!_What do you want to me?",
            "Hello!_Do you want learning english to fast?_I can help you.",
            "Hi!_Do you want learning english to fast?_I can help you.",
            "Hello!_Tell me about your day?",
            "Hi!_Tell me about your day today?",
            "Hello!_Tell me about your today's plans?",
            "Hi!_Tell me about your today's plans?",
            "Hello!_Tell me about your language skills?",
            "Hi!_Tell me about your language skills?",
            "Hey you!_Do you listen to song \"Despacito\"?",
            "Hi!_Nice to meet you_Do you have an idol?_My Idol is Justin Bieber, Do you know him?",
            "Hey you!_Have you love english?",
            "Hi!_What are you doing now?_Do you going out with your friend?",
            "Hey you!_What time get up morning?",
            "Hi!_Where was you born?_When was you born?",
            "Hey you!_Let's talk to me what do you think?",
            "Hi!_Why do you study English?_Do you love English?",
            "Hey you!_What do you think about president Donald Trump?_Is he so good?",
            "Welcome!_Let's talk to me what do you think?",
            "Hey you!_I can examine your sentences while you chat with me or a partner?_Do you know that?",
            "Hi!_I need some money to make me better!_Can you help me?"
    };

    /**
     * This method return a greeting
     * and promotion Application
     * @return greeting message
     */
    public static String getGreeting(){

        // A new Random is built on every call. nextInt(n) yields 0 to n-1, so with the 38 entries
        // here it returns 0 to 37, always a valid index.
        Random rand = new Random();
        int position = rand.nextInt(bagOfGreetings.length);

        // The raw entry is returned with its underscores still in place.
        return bagOfGreetings[position];
    }
}
