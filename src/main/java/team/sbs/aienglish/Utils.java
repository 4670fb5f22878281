/*
 * Collects app-wide helpers and the static state shared across screens. The launch activity fills
 * language, targetLang, username, uri_image, the click animations, entity_irregular_verbs,
 * databaseReference and updateGoogleService. Several methods re-read the comma-separated asset
 * map/language.txt on every call and turn its first two fields into lists or into lookup maps in
 * either direction; getTableIrregularVerbs does the same for a three-field verb asset. Instances
 * exist only for HandlerTextInput, which swaps whole space-separated words through a per-instance
 * replacement map; the other methods are static helpers for connectivity, keyboard hiding, a
 * bordered round image, name shortening, HTML wrapping and capitalising.
 */
package team.sbs.aienglish;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;

import com.google.firebase.database.DatabaseReference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import team.sbs.aienglish.javaclass.Entity_Irregular_Verb;
import team.sbs.aienglish.javaclass.Message_Title;
import team.sbs.aienglish.listener.OnChangeInfo;

public class Utils {

    /**
     * All three overloads run the same check; Java picks the most specific one for the argument
     * type. The result is true while a network is connected or still connecting, and false when
     * there is no active network.
     */
    public static boolean isOnline(Activity activity) {
        ConnectivityManager cm =
                (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static boolean isOnline(Context activity) {
        ConnectivityManager cm =
                (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static boolean isOnline(FragmentActivity activity) {
        ConnectivityManager cm =
                (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static Animation animation_click_alpha;
    public static Animation animation_click_rotate;

    public static TextToSpeech textToSpeech;
    public static  String language = "";
    public static List<Entity_Irregular_Verb> entity_irregular_verbs;

    public static DatabaseReference databaseReference;

    public static ViewPager viewPager;
    public static TabHost tabHost;

    public static OnChangeInfo onChangeInfo;

    public static List<Message_Title> users = new ArrayList<Message_Title>();
    public static String id_user = "";
    public static String room = "";

    public static boolean updateGoogleService;

    public static String room_name = "room 0";
    public static boolean inProgress = false;
    public static String targetLang = "en";
    public static String username = "";
    public static String uri_image = "";
    public static boolean isDestroy = false;
    public static String[] rooms = {"advance","intermediate", "low-intermediate", "elementary"};
    /**
     * Replacement table for HandlerTextInput: a word equal to a key, case-sensitive, is replaced
     * by its value.
     */
    private HashMap<String, String> characterSpecific = new HashMap<String, String>();

    /**
     * Keeps the given map itself, so later changes by the caller show up in HandlerTextInput; the
     * Map constructor below copies the entries instead.
     */
    public Utils(HashMap<String, String> characterSpecific) {
        this.characterSpecific = characterSpecific;
    }

    /**
     * Passing a HashMap makes Java choose the HashMap constructor over the Map one, so the table
     * is kept without copying. Only spellings other than "OK" are listed, since a word with no
     * entry stays as it is.
     */
    public static Utils newInstance(){
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("ok", "OK");
        values.put("Ok", "OK");
        values.put("oK", "OK");
        values.put(":)", "\uD83D\uDE01");
        values.put(":-)", "\uD83D\uDE01");
        return new Utils(values);
    }

    public Utils(Map<String, String> characterSpecific) {
        this.characterSpecific = new HashMap<String, String>();
        this.characterSpecific.putAll(characterSpecific);
    }

    public static final int TYPE_NOTIFICATION_VIEW_LOGS = 1;
    public static final String TAG_MESSAGE_PARTNER = "message_partner";

    /**
     * Makes a square canvas whose side is the shorter bitmap side plus borderWidth; for example,
     * 100x80 gives 85x85. The offsets x = 5+80-100 = -15 and y = 5+80-80 = 5 put the bitmap's
     * bottom-right corner on the canvas's bottom-right corner. The excess width is therefore cut
     * from the left, and a 5-pixel strip stays empty at the top.
     */
    public static RoundedBitmapDrawable createRoundedBitmapDrawableWithBorder(Bitmap bitmap, Resources mResources) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int borderWidth = 5;

        int newBitmapSquareWidth = Math.min(bitmapWidth, bitmapHeight);


        int bitmapRadius = Math.min(bitmapWidth, bitmapHeight)/2;
        int offset = Math.min(bitmapWidth, bitmapHeight);
        newBitmapSquareWidth += borderWidth;

        Bitmap roundedBitmap = Bitmap.createBitmap(newBitmapSquareWidth, newBitmapSquareWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedBitmap);

        int x = borderWidth + offset - bitmapWidth;
        int y = borderWidth + offset - bitmapHeight;

        canvas.drawBitmap(bitmap, x, y, null);

        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke straddles the circle's path, so with width 10 and radius side/2 (42 for side
        // 85), half of it falls outside the canvas and about 5 pixels of white ring stay visible.
        borderPaint.setStrokeWidth(borderWidth*2);
        borderPaint.setColor(Color.WHITE);
        canvas.drawCircle(canvas.getWidth()/2, canvas.getWidth()/2, newBitmapSquareWidth/2, borderPaint);

        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(mResources, roundedBitmap);
        // The corner radius uses half the original shorter side (40 in the example), not half the
        // enlarged canvas.
        roundedBitmapDrawable.setCornerRadius(bitmapRadius);
        roundedBitmapDrawable.setAntiAlias(true);

        return roundedBitmapDrawable;
    }

    public static void hintInput(Activity activity){
        //ẩn bàn phím
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the resulting
            // NullPointerException, like any other failure, is swallowed, so the call then does
            // nothing.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }catch (Exception ex){

        }
    }

    public static int result = 0;
    /**
     * Returns the first comma field of every line of map/language.txt, trimmed and in file order;
     * index i here matches index i of getCountry. Returns null if the asset cannot be opened, and
     * the lines read so far if reading fails midway.
     */
    public  static ArrayList<CharSequence> getLanguages(Context context){
        BufferedReader reader = null;
        ArrayList<CharSequence> array = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("map/language.txt")));
            array = new ArrayList<CharSequence>();
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                array.add(mLine.split("[,]")[0].trim());
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return array;
    }

    /**
     * Maps each line's second field to its first; for example, a line "A , b" gives b -> A, and
     * with repeated second fields the later line wins. Every line needs a comma, else split yields
     * one element and index 1 throws ArrayIndexOutOfBoundsException, which the IOException handler
     * does not catch. Returns null when the asset cannot be opened.
     */
    public  static Map<String, String> getMapLanguages(Context context){
        BufferedReader reader = null;
        Map<String, String> array = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("map/language.txt")));
            array = new HashMap<String, String>();
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                array.put(mLine.split("[,]")[1].trim(), mLine.split("[,]")[0].trim());
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return array;
    }

    /**
     * The reverse direction of getMapLanguages: first field to second, so "A , b" gives A -> b.
     */
    public  static Map<String, String> getMapTargetLanguages(Context context){
        BufferedReader reader = null;
        Map<String, String> array = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("map/language.txt")));
            array = new HashMap<String, String>();
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                array.put(mLine.split("[,]")[0].trim(), mLine.split("[,]")[1].trim());
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return array;
    }

    /**
     * Each line must hold at least three comma fields, which become the three constructor
     * arguments in order; the line is split once per field. Returns null if the asset cannot be
     * opened.
     */
    public static List<Entity_Irregular_Verb> getTableIrregularVerbs(Context context){
        BufferedReader reader = null;
        List<Entity_Irregular_Verb> table = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("irregularverb/irregularverb.txt")));
            table = new ArrayList<>();
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                table.add(new Entity_Irregular_Verb(mLine.split("[,]")[0].trim(), mLine.split("[,]")[1].trim(), mLine.split("[,]")[2].trim()));
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return table;
    }

    /**
     * Looks up by first field and returns the second; getTargetLanguage goes the other way. Both
     * re-read the asset on each call and return null for an unknown key.
     */
    public static String getLanguage(Context context, String target){
        Map<String, String> targetLanguages = Utils.getMapTargetLanguages(context);
        return  targetLanguages.get(target);
    }

    public  static String getTargetLanguage(Context context, String language){
        Map<String, String> targetLanguagge = Utils.getMapLanguages(context);
        return  targetLanguagge.get(language);
    }

    /**
     * Second comma field of every line, in file order, parallel to getLanguages.
     */
    public  static ArrayList<CharSequence> getCountry(Context context){
        BufferedReader reader = null;
        ArrayList<CharSequence> array = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("map/language.txt")));
            array = new ArrayList<CharSequence>();
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                array.add(mLine.split("[,]")[1].trim());
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return array;
    }

    /**
     * Returns the first space-separated word, cut to six characters plus "..." when it has six or
     * more. For example, "Wonderful day" gives "Wonder...", and "Winter" gives "Winter..."
     * although nothing is cut. A leading space makes the first word empty and the result "". Text
     * of only spaces splits into an empty array, and partition then throws.
     */
    public static String getFirstCharacter(String text) {
        String result = "";
        String[] splitNameUser = text.split(" ");
        // The range 0..0 makes partition swap element 0 with itself and return 1, so no recursion
        // happens and the word order stays unchanged.
        splitNameUser = Utils.shortWordShortOnName(splitNameUser, 0,0);
        if (splitNameUser[0].length() >= 6) {
            result += splitNameUser[0].substring(0, 6) + "...";
        } else {
            result = splitNameUser[0];
        }
        return result;
    }

    /**
     * Hoare-style partition of arr[left..right] by string length, around the middle element's
     * length. On return, elements before index i have length at most the pivot, and those from i
     * on have at least the pivot.
     */
    private static int partition(String[] arr, int left, int right) {
        int i = left, j = right;
        int pivot = arr[(left + right) / 2].length();

        while (i <= j) {
            while (arr[i].length() < pivot) {
                i++;
            }
            while (arr[j].length() > pivot) {
                j--;
            }
            if (i <= j) {
                String tmp = arr[i];
                arr[i] = arr[j];
                arr[j] = tmp;
                i++;
                j--;
            }
        }

        return i;
    }

    /**
     * Quicksort by word length, ascending, over arr[left..right], sorting in place; the returned
     * array is the same one that was passed in.
     */
    private static String[] shortWordShortOnName(String[] arr, int left, int right) {
        int index = partition(arr, left, right);
        if (left < index - 1) {
            arr = shortWordShortOnName(arr, left, index - 1);
        }
        if (index < right) {
            arr = shortWordShortOnName(arr, index, right);
        }
       return arr;
    }

    /**
     * Appends a space after every word, replaced or not, so the result always ends in a space; for
     * example, "ok :)" becomes "OK " followed by the :) replacement and a space. Matching is
     * exact, so "ok," with a comma is left as is. Text of only spaces splits into an empty array
     * and is returned unchanged, while an empty string splits into one empty word and comes back
     * as a single space.
     */
    public String HandlerTextInput(String text) {
        String result = "";

        String[] contentSplit = text.split(" ");
        if (contentSplit.length > 0) {

            for (String v : contentSplit) {
                if (characterSpecific.containsKey(v)) {
                    result += characterSpecific.get(v) + " ";
                } else {
                    result += v + " ";
                }
            }
            text = result;
        }
        return text;
    }

    /**
     * The text goes into the markup unescaped, so any <, > or & in it is parsed as HTML rather
     * than shown.
     */
    public static Spanned toHMTL(String text){
        String strHtml = "<html><body><pre>"+text+"</pre></body></html>";
        return Html.fromHtml(strHtml);
    }

    /**
     * Capitalises only the first character; for example, "hello" gives "Hello". A null or "" input
     * makes the call throw, which is caught, and "" is returned.
     */
    public static String uppercase(String s){
        String s1 ="";
        try {
            s1 = s.substring(0, 1).toUpperCase() + s.substring(1);
        }catch (Exception ex){}
        return  s1;
    }

}
