package org.apache.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.apache.PingReceiver;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import unnamed.LocalizedStrings;
import unnamed.LocationTracker;
import unnamed.RatingPrefs;
import unnamed.UserSession;

/** The rating prompt, leaving with back, and location and minute ticks. */
@RunWith(RobolectricTestRunner.class)
public class SmallJobsTest {
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @Test
    public void afterTenLaunchesTheRatingPromptsYesOpensTheDownloadLink() throws Exception {
        launches(10);
        d.signIn("1990", "Tester");
        answerRating(LocalizedStrings.yes);
        Intent chooser = shadowOf(d.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(UserSession.getInstance().getUser().appDownloadLink, view.getDataString());
        assertTrue(RatingPrefs.isRatingShown(d.app));
    }

    @Test
    public void ratingPromptWaitsForTheEleventhLaunchLaterAsksAgainNoStopsIt() throws Exception {
        launches(9);
        d.signIn("1990", "Tester");
        d.runFor(1000);
        assertFalse(d.shows(LocalizedStrings.like_vote));
        relaunch();
        answerRating(LocalizedStrings.later);
        assertFalse(RatingPrefs.isRatingShown(d.app));
        relaunch();
        answerRating(LocalizedStrings.no);
        assertTrue(RatingPrefs.isRatingShown(d.app));
        relaunch();
        d.runFor(1000);
        assertFalse(d.shows(LocalizedStrings.like_vote));
        assertEquals(12, RatingPrefs.getLaunchCount(d.app)); // counted until answered
    }

    @Test
    public void backPopsPagesThenWarnsAndLeavesOnASecondBackWithinTwoSeconds() throws Exception {
        d.signIn("1990", "Tester");
        d.tap(LocalizedStrings.market);
        assertTrue(d.runUntil(() -> !d.shows(LocalizedStrings.chat), 10_000));
        d.activity().onBackPressed();
        assertTrue(d.runUntil(() -> d.shows(LocalizedStrings.chat), 10_000));
        assertFalse(d.shows(LocalizedStrings.touch_again_to_exit));

        d.activity().onBackPressed();
        assertTrue(d.shows(LocalizedStrings.touch_again_to_exit));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        d.activity().onBackPressed(); // too late: only warns again
        assertFalse(d.activity().isFinishing());
        assertTrue(d.shows(LocalizedStrings.touch_again_to_exit));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        d.activity().onBackPressed();
        assertTrue(d.activity().isFinishing());
    }

    @Test
    public void locationFixesAndMinuteTicksReachTheirReceiversUntilTheUserLeaves() throws Exception {
        d.signIn("1990", "Tester");
        int me = UserSession.getInstance().getUser().userId;
        LocationManager lm = (LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            assertTrue(provider, shadowOf(lm).getLocationUpdateListeners(provider).get(0) instanceof LocationTracker);
            Location fix = new Location(provider);
            fix.setLatitude(52.5);
            fix.setLongitude(13.4);
            shadowOf(lm).simulateLocation(fix);
            d.step();
            assertTrue(log("LocationTracker"), log("LocationTracker").contains("user " + me + " at 52.5,13.4 (" + provider + ")"));
        }

        d.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        d.step();
        assertTrue(log("PingReceiver").contains("ping user " + me));
        assertTrue(shadowOf(d.app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof PingReceiver && w.intentFilter.hasAction(Intent.ACTION_TIME_TICK)));

        d.activity().onBackPressed();
        d.activity().onBackPressed();
        shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        d.step();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    /** Launches counted as the app counts them, at each start of the main screen. */
    private void launches(int n) {
        for (int i = 0; i < n; i++) {
            RatingPrefs.markRatingShown(d.app);
        }
    }

    /**
     * Starts the app again. The old activity is only stopped: its onDestroy ends the process
     * (SipClient.destroy), which a test JVM can't start afresh.
     */
    private void relaunch() throws Exception {
        d.controller.pause().stop();
        d.signIn("1990");
        assertTrue(d.runUntil(() -> d.shows(LocalizedStrings.chat), 10_000));
    }

    private void answerRating(String button) {
        assertTrue(d.screen(), d.runUntil(() -> {
            TextView shown = d.findText(button);
            return shown != null && shown.getWidth() > 0 && d.shows(LocalizedStrings.like_vote);
        }, 10_000));
        d.tap(button);
        assertTrue(d.runUntil(() -> !d.shows(LocalizedStrings.like_vote), 5_000));
    }

    private static String log(String tag) {
        StringBuilder log = new StringBuilder();
        ShadowLog.getLogsForTag(tag).forEach(item -> log.append(item.msg).append('\n'));
        return log.toString();
    }
}
