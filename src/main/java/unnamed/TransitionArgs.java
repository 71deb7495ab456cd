package unnamed;

import android.transition.Transition;

/**
 * Binding arguments of DelayedTransitionHelper: the transition to run (null = the default one).
 */
public class TransitionArgs extends ItemHolder {
    public Transition transition;
}
