package unnamed;

import android.os.Build;
import android.text.Html;

import java.util.regex.Pattern;

/**
 * Chat texts may carry HTML markup, either as it is or with its angle brackets escaped.
 */
public class HtmlUtils {
    private static final Pattern TAG = Pattern.compile("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?>");
    private static final Pattern ESCAPED_TAG = Pattern.compile("&lt;/?[a-zA-Z][a-zA-Z0-9]*(\\s.*?)?/?&gt;", Pattern.DOTALL);

    public static boolean isHtml(String text) {
        return text != null && (TAG.matcher(text).find() || ESCAPED_TAG.matcher(text).find());
    }

    /**
     * The HTML source for Html.fromHtml: escaped markup is unescaped and line breaks are kept.
     */
    public static String toHtml(String text) {
        if (text == null) {
            return "";
        }
        String html = text;
        if (!TAG.matcher(html).find() && ESCAPED_TAG.matcher(html).find()) {
            html = html.replace("&lt;", "<")
                    .replace("&gt;", ">")
                    .replace("&quot;", "\"")
                    .replace("&#39;", "'")
                    .replace("&amp;", "&");
        }
        return html.replace("\r\n", "\n").replace("\n", "<br>");
    }

    /**
     * The text without its markup, e.g. for text-to-speech.
     */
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
