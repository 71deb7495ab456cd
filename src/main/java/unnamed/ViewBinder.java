/*
 * Declares a single abstract step that binds an ItemHolder into a view group.
 */
package unnamed;

import android.view.ViewGroup;

abstract class ViewBinder {

    public abstract void bind(ViewGroup unit, ItemHolder holder);
}
