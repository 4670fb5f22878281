package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import org.languagetool.JLanguageTool;
import org.languagetool.Languages;
import org.languagetool.rules.RuleMatch;
import team.sbs.aienglish.javaclass.BagOfGreetings;

/**
 * Local stand-in for the two servers the app talks to: the chat bot that also checks grammar, and
 * Google's Translate v2 REST API. Usage: {@code StubServer [port]} (default 18089, loopback only).
 *
 * <p>GET /bot?message=M&amp;id=I, rules applied in this order:
 * <ul>
 *   <li>M is "greeting": text/plain, BagOfGreetings.getGreeting() (parts joined by "_").
 *   <li>M has no word of two or more letters ("???", "x", "123"): [{type SYNTAX, message "FAIL",
 *       answer "Pardon?_Say it again, please"}],
 *       without a grammar check.
 *   <li>LanguageTool (American English) finds faults: one GRAMMAR entry per match, with its
 *       message (suggestion tags kept), replacements, original = M, from/to offsets into M, and
 *       the answer that the next two rules would give, so that the chat goes on.
 *   <li>M is a question (ends with "?", or its first word is a wh-word or an auxiliary such as
 *       do/is/can/have): [{type CHAT, answer "Good question_You asked: Q_Let me think about it"}],
 *       where Q is M with its end punctuation replaced by "?".
 *   <li>Anything else: [{type SYNTAX, message P, answer "I see_You said: P_Tell me more, please"}],
 *       where P is M with contractions expanded (I'm, don't, can't, ...), the first letter
 *       upper-cased and its end punctuation replaced by ".".
 * </ul>
 * Every entry has all keys: type, answer, message, replacements, original, from, to ("", [], 0
 * when unused).
 *
 * <p>GET /language/translate/v2?key=K&amp;target=T&amp;q=Q (any key): translatedText is "[T] Q";
 * an empty or missing q gives an empty translations list. Any other path: 404.
 */
public class StubServer {

    private static final Set<String> QUESTION_WORDS = Set.of(
            "what", "when", "where", "which", "who", "whom", "whose", "why", "how",
            "do", "does", "did", "is", "are", "am", "was", "were", "can", "could", "will", "would",
            "shall", "should", "may", "might", "must", "have", "has", "had");
    private static final Pattern READABLE_WORD = Pattern.compile("\\p{L}{2,}");
    /** Contraction expansions, applied in order, case-insensitively on whole-word endings. */
    private static final String[][] CONTRACTIONS = {
            {"\\bcan't\\b", "cannot"}, {"\\bwon't\\b", "will not"}, {"\\bshan't\\b", "shall not"},
            {"n't\\b", " not"}, {"'m\\b", " am"}, {"'re\\b", " are"}, {"'ve\\b", " have"},
            {"'ll\\b", " will"}, {"'d\\b", " would"}};

    /** Without HTML escaping, so "'" and "<suggestion>" stay readable in the bodies. */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static JLanguageTool languageTool;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        // LanguageTool 6 allows one AmericanEnglish object per JVM; "new AmericanEnglish()" fails.
        languageTool = new JLanguageTool(Languages.getLanguageForShortCode("en-US"));
        grammarFaults("Warm up the rules once."); // the first check loads the rules; do it now
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("StubServer listening on " + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.equals("/bot")) {
                String message = query.getOrDefault("message", "");
                if (message.equals("greeting")) {
                    send(exchange, 200, "text/plain", BagOfGreetings.getGreeting());
                } else {
                    send(exchange, 200, "application/json", GSON.toJson(botReply(message)));
                }
            } else if (path.equals("/language/translate/v2")) {
                send(exchange, 200, "application/json",
                        translate(query.getOrDefault("q", ""), query.getOrDefault("target", "")));
            } else {
                send(exchange, 404, "text/plain", "Not found: " + path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "Stub error: " + e);
        } finally {
            exchange.close();
        }
    }

    static List<Entry> botReply(String message) throws IOException {
        List<Entry> reply = new ArrayList<>();
        if (!READABLE_WORD.matcher(message).find()) {
            reply.add(new Entry("SYNTAX", "Pardon?_Say it again, please", "FAIL"));
            return reply;
        }
        String text = message.replace('_', ' ').trim().replaceAll("\\s+", " ");
        String firstWord = text.split("[^\\p{L}]+", 2)[0].toLowerCase(Locale.ROOT);
        Entry chat;
        if (text.endsWith("?") || QUESTION_WORDS.contains(firstWord)) {
            String question = withEnd(text, "?");
            chat = new Entry("CHAT", "Good question_You asked: " + question + "_Let me think about it", "");
        } else {
            String meaning = paraphrase(text);
            chat = new Entry("SYNTAX", "I see_You said: " + meaning + "_Tell me more, please", meaning);
        }
        for (RuleMatch match : grammarFaults(message)) {
            Entry entry = new Entry("GRAMMAR", chat.answer, match.getMessage());
            entry.replacements = match.getSuggestedReplacements();
            entry.original = message;
            entry.from = match.getFromPos();
            entry.to = match.getToPos();
            reply.add(entry);
        }
        if (reply.isEmpty()) {
            reply.add(chat);
        }
        return reply;
    }

    private static List<RuleMatch> grammarFaults(String text) throws IOException {
        synchronized (languageTool) { // JLanguageTool is not thread-safe
            return languageTool.check(text);
        }
    }

    /** Expands contractions, upper-cases the first letter and ends the sentence with ".". */
    static String paraphrase(String text) {
        String result = text.replace('\u2019', '\'');
        for (String[] contraction : CONTRACTIONS) {
            result = Pattern.compile(contraction[0], Pattern.CASE_INSENSITIVE)
                    .matcher(result).replaceAll(contraction[1]);
        }
        result = withEnd(result, ".");
        return result.substring(0, 1).toUpperCase(Locale.ROOT) + result.substring(1);
    }

    /** Replaces any trailing . ! ? (and spaces) with the given end mark. */
    private static String withEnd(String text, String end) {
        return text.replaceAll("[\\s.!?]+$", "") + end;
    }

    static String translate(String text, String target) {
        JsonArray translations = new JsonArray();
        if (!text.isEmpty()) {
            JsonObject translation = new JsonObject();
            translation.addProperty("translatedText", "[" + target + "] " + text);
            translations.add(translation);
        }
        JsonObject data = new JsonObject();
        data.add("translations", translations);
        JsonObject body = new JsonObject();
        body.add("data", data);
        return GSON.toJson(body);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, String body)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One element of the bot's JSON array; Gson writes the fields in this order. */
    static class Entry {
        String type;
        String answer;
        String message;
        List<String> replacements = new ArrayList<>();
        String original = "";
        int from;
        int to;

        Entry(String type, String answer, String message) {
            this.type = type;
            this.answer = answer;
            this.message = message;
        }
    }
}
