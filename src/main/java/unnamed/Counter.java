/*
 * Holds a count, kept as a string, that Gson fills from a JSON "count" key.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Counter {
    public String getCount() {
        return count;
    }

    @Expose
    @SerializedName("count")
    private String count;
}
