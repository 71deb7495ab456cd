// Stand-in for Play services' AdRequest (com.google.android.gms.ads), which is not served here: an empty request built
// with new AdRequest.Builder().build().
package unnamed;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
