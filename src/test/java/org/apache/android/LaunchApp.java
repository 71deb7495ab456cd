package org.apache.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part (see AppDriver) and prints each screen the app shows until it
 * settles. Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        driver.launch();
        String shown = "";
        long stableSince = System.currentTimeMillis();
        long deadline = stableSince + 60_000;
        while (System.currentTimeMillis() - stableSince < 3_000 && System.currentTimeMillis() < deadline) {
            driver.step();
            String screen = driver.screen();
            if (!screen.replaceAll("[0-9]", "").equals(shown.replaceAll("[0-9]", ""))) {
                System.out.println(screen);
                stableSince = System.currentTimeMillis();
            }
            shown = screen;
        }
    }
}
