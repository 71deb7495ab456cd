// Stand-in for Play services' wearable Node (com.google.android.gms.wearable), which is not served here: a connected
// device. None is ever connected.
package unnamed;

public interface Node {
    String getId();
}
