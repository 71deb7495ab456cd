/*
 * Supplies the user ids that BaseUserListFragment sends as its user_id list parameter.
 */
package unnamed;

import java.util.List;

public interface ListProvider {
    public List<String> getIds();
}
