package org.apache.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.android.registration.CurrentApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import unnamed.FriendsStore;
import unnamed.LocalizedStrings;
import unnamed.R;
import unnamed.UserSession;

/** The start: sign-in (registering on the first start), the age check and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @Test
    public void firstStartRegistersChecksAgeAndShowsMenu() throws Exception {
        d.signIn("1990");
        assertTrue(d.screen(), d.runUntil(() -> d.shows(LocalizedStrings.chat), 30_000));
        assertTrue("a new user's market is \"1\"", d.shows(LocalizedStrings.market));
        int id = UserSession.getInstance().getUser().userId;
        assertTrue(d.runUntil(() -> "1990".equals(d.backend.userBirthday(id)), 10_000));
        assertTrue("the name prompt follows while the name is the id", d.shows(LocalizedStrings.enter_name));
        String androidId = Settings.Secure.getString(d.app.getContentResolver(), Settings.Secure.ANDROID_ID);
        File stored = new File(Environment.getExternalStorageDirectory() + "/" + CurrentApplication.storageFolder, androidId);
        assertEquals(String.valueOf(id), new String(Files.readAllBytes(stored.toPath())));
    }

    @Test
    public void secondStartLogsInWithTheStoredId() throws Exception {
        d.launch();
        assertTrue(d.runUntil(() -> d.find(R.id.et_date) != null, 30_000));
        int registered = UserSession.getInstance().getUser().userId;
        d.controller.pause().stop().destroy();
        UserSession.getInstance().getUser().userId = -1;

        d.launch();
        assertTrue(d.runUntil(() -> d.find(R.id.et_date) != null, 30_000));
        assertEquals(registered, UserSession.getInstance().getUser().userId);
    }

    @Test
    public void leavingTheSplashBeforeItEndsStopsItsTimer() throws Exception {
        CountDownLatch late = new CountDownLatch(1);
        d.backend.held.put("GetImSendersList", late);   // the last answer the splash waits for
        d.launch();
        assertTrue(d.runUntil(() -> "99".equals(((TextView) d.find(R.id.progress_view)).getText().toString())
                && ShadowLog.getLogsForTag("Retrofit").stream().anyMatch(l -> l.msg.contains("GetImSendersList")), 30_000));
        d.backend.sendMessage(1001, UserSession.getInstance().getUser().userId, "hi");
        d.activity().onBackPressed();
        d.activity().onBackPressed();
        assertTrue(d.activity().isFinishing());
        d.controller.pause().stop().destroy();
        late.countDown();
        assertTrue("the answer came", d.runUntil(() -> !FriendsStore.getInstance().queryAllLastMessages().isEmpty(), 10_000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));   // past the splash's own end
    }

    @Test
    public void ageCheckRefusesWrongYearsAndClosesForMinors() throws Exception {
        d.launch();
        assertTrue(d.runUntil(() -> d.find(R.id.et_date) != null, 30_000));
        for (String year : new String[] {"", "1850", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1)}) {
            d.type(R.id.et_date, year);
            d.find(R.id.btn_ok).performClick();
            assertEquals(LocalizedStrings.wrong_year, ((EditText) d.find(R.id.et_date)).getError().toString());
        }
        d.type(R.id.et_date, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 10));
        d.find(R.id.btn_ok).performClick();
        d.step();
        assertTrue(d.activity().isFinishing());
    }

    @Test
    public void marketItemOnlyForMarketUsers() throws Exception {
        d.signIn("1990");
        assertTrue(d.runUntil(() -> d.shows(LocalizedStrings.market), 30_000));
        UserSession.getInstance().getUser().market = "0";
        d.controller.pause().resume();
        d.step();
        assertFalse(d.shows(LocalizedStrings.market));
        assertTrue(d.shows(LocalizedStrings.chat));
        assertNotEquals(-1, UserSession.getInstance().getUser().userId);
    }
}
