package org.apache.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;

import org.apache.android.registration.CurrentApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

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
