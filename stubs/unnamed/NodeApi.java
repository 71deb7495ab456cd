// Stand-in for Play services' NodeApi (com.google.android.gms.wearable), which is not served here: no watch is ever
// connected, so getConnectedNodes gives an empty list.
package unnamed;

import java.util.Collections;
import java.util.List;

public final class NodeApi {
    NodeApi() {
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final GetConnectedNodesResult none = Collections::emptyList;
        return () -> none;
    }

    /** Stands for com.google.android.gms.common.api.PendingResult: the answer, here ready at once. */
    public interface PendingResult<R> {
        R await();
    }

    public interface GetConnectedNodesResult {
        List<Node> getNodes();
    }
}
