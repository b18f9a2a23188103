/*
 * Static helpers that read JSON fields with fallbacks and style text; a missing key gives 0 from
 * optInt and an empty string from optString.
 */
package config;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public final class AppBuildConfig {

    public static int optInt(String key, JSONObject json) {
        return json.optInt(key, 0);
    }

    public static String optString(String key, JSONObject json) {
        return json.optString(key, "");
    }

    /**
     * Returns null both when the key is absent and when the text does not match pattern; Locale.US
     * fixes month names whatever the device language.
     */
    public static Date optDate(JSONObject json, String key, String pattern) {
        String text = json.optString(key, null);
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String separator() {
        return " · ";
    }

    public static SpannableString colored(CharSequence text, int color) {
        SpannableString result = new SpannableString(text);
        // The span covers the whole text, for example 0 to 5 for five characters, and
        // EXCLUSIVE_EXCLUSIVE leaves text later inserted at either edge uncolored.
        result.setSpan(new ForegroundColorSpan(color), 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }
}
