// Stand-in for Play services' InterstitialAd (com.google.android.gms.ads), which is not served here: there is no ad
// server, so an ad is never loaded, the listener is never called and show() has nothing to show.
package unnamed;

import android.content.Context;

public class InterstitialManager {
    public InterstitialManager(Context context) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
