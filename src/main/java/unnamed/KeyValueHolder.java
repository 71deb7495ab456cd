/*
 * Holder for the nested KeyValueTag, a Gson model with value and tag strings.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class KeyValueHolder {
    public static class KeyValueTag {
        @SerializedName("value")
        public String value;
        @SerializedName("tag")
        public String tag;
    }
}
