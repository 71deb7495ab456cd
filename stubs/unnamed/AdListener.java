// Stand-in for Play services' AdListener (com.google.android.gms.ads), which is not served here: the ad callbacks,
// all empty.
package unnamed;

public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
