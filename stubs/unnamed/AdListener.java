// Stand-in for Play services' AdListener (com.google.android.gms.ads), which is not served here: the ad callbacks,
// all empty, under the code's names.
package unnamed;

public abstract class AdListener {
    /** onAdOpened. */
    public void a() {
    }

    /** onAdFailedToLoad. */
    public void a(int errorCode) {
    }

    /** onAdLoaded. */
    public void b() {
    }

    /** onAdClosed. */
    public void c() {
    }

    /** onAdLeftApplication. */
    public void d() {
    }
}
