/*
 * Puts a double-press confirmation on the back button. The fragment back stack is unwound first.
 * Once it is empty, the first press shows a hint snackbar, and the second press falls through to
 * the inherited back handling.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.Snackbar;

public class ExitConfirmActivity extends BaseActivity {
	ClickGuard backHandler;

	@Override
	public void onBackPressed() {
		// Fragments popped this way never count toward the exit confirmation.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
		} else {
			backHandler.onTap();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		backHandler = new ClickGuard(new TapGuardListener() {
			@Override
			public void onFirstTap() {
				// Falls back to a fixed English message when the localized string is null or
				// empty, such as before overrides arrive.
				Snackbar.make(findViewById(R.id.action_bar),
						LocalizedStrings.touch_again_to_exit != null && !LocalizedStrings.touch_again_to_exit.isEmpty()
								? LocalizedStrings.touch_again_to_exit : "Press back again to exit",
						Snackbar.LENGTH_LONG)
						.show();
			}

			@Override
			public void onSecondTap() {
				ExitConfirmActivity.super.onBackPressed();
			}
		});
	}
}
