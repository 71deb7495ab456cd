/*
 * Callbacks from ClickGuard, one for a first tap and one for any tap within its two-second window.
 */
package unnamed;

public interface TapGuardListener {
    void onSecondTap();
    void onFirstTap();
}
