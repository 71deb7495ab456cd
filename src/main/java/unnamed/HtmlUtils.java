package unnamed;

import android.os.Build;
import android.text.Html;

import java.util.regex.Pattern;

public class HtmlUtils {
    private static final Pattern TAG = Pattern.compile("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?>");

    public static boolean isHtml(String text) {
        return text != null && TAG.matcher(text).find();
    }

    public static String toHtml(String text) {
        return text;
    }

    public static String toPlainText(String text) {
        CharSequence plain;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            plain = Html.fromHtml(toHtml(text), Html.FROM_HTML_MODE_LEGACY);
        } else {
            plain = Html.fromHtml(toHtml(text));
        }
        // images become object-replacement characters
        return plain.toString().replace("\uFFFC", "").trim();
    }
}
