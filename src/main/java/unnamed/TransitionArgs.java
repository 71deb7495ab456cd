package unnamed;

import android.transition.Transition;

public class TransitionArgs extends ItemHolder {
    public Transition transition;
}
