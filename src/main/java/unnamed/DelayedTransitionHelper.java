/*
 * Starts a delayed layout transition on the target view group, using the transition carried by
 * TransitionArgs, or the platform default when args is null.
 */
package unnamed;

import android.transition.TransitionManager;
import android.view.ViewGroup;

class DelayedTransitionHelper extends ViewBinder {
	@Override
	public void bind(ViewGroup target, ItemHolder args) {
		// A non-null args must be a TransitionArgs, or the cast throws ClassCastException.
		TransitionManager.beginDelayedTransition(target, args == null? null : ((TransitionArgs)args).transition);
	}
}
