// Stand-in for Play services' Wearable (com.google.android.gms.wearable), which is not served here: the API token for
// GoogleApiClient.Builder.addApi and the NodeApi, which finds no connected watch.
package unnamed;

public final class Wearable {
    public static final Object API = new Object();
    public static final NodeApi NodeApi = new NodeApi();

    private Wearable() {
    }
}
