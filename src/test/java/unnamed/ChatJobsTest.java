package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.apache.android.AppDriver;
import org.apache.firebase.FcmService;
import org.apache.firebase.NginxService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The menu options, the user lists and the chat, each reached from the main menu or the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private static final String NETWORK_ERROR = "Network error, try again";
    private AppDriver d;
    private int me;

    @Before
    public void signIn() throws Exception {
        d = new AppDriver();
        d.signIn("1990", "Tester");
        me = UserSession.getInstance().getUser().userId;
        // the local store and the speech engine are app-wide: start each job from an empty store
        FriendsStore.clearFriends();
        FriendsStore.clearLetters();
        TtsPlayer.shutdown();
    }

    @After
    public void close() {
        d.controller.pause().stop();
    }

    @Test
    public void menuOptionsSaveTheSpeechChoiceAndProfileAndUnblock() throws Exception {
        option(LocalizedStrings.settings);
        SwitchCompat speech = (SwitchCompat) d.find(R.id.tts_switch);
        assertTrue("speech is on at first", speech.isChecked());
        d.tap(speech);
        assertEquals(TtsSettingsDialog.TtsState.TTS_OFF, FilterPreferences.getTtsState(d.app));
        d.find(R.id.b_ok).performClick();
        push(1002, "Privet");
        d.tap(LocalizedStrings.chat);
        openChat(1002, "Boris");
        d.tap(((ListView) d.find(R.id.message_list)).getChildAt(0));
        d.runFor(300);
        assertNull("the chat keeps silent", ShadowTextToSpeech.getLastTextToSpeechInstance());
        back();
        back();

        option(LocalizedStrings.profile);
        EditText name = d.editText();
        EditText year = (EditText) d.findText("1990");
        name.setText(" ");
        d.tap(LocalizedStrings.save);
        assertEquals(LocalizedStrings.name_is_required, String.valueOf(name.getError()));
        name.setText("Tess");
        year.setText("1850");
        d.tap(LocalizedStrings.save);
        assertEquals(LocalizedStrings.wrong_year, String.valueOf(year.getError()));
        year.setText("1985");
        d.tap(LocalizedStrings.save);
        assertTrue(d.runUntil(() -> "Tess".equals(UserSession.getInstance().getUser().userName), 10_000));
        assertEquals("1985", d.backend.userBirthday(me));
        assertEquals("Tess", d.backend.userName(me));
        option(LocalizedStrings.profile);
        assertTrue(d.screen(), d.shows("Tess") && d.shows("1985"));
        d.tap(d.app.getString(android.R.string.cancel));

        d.tap(d.find(R.id.my_friends));
        waitFor("Boris");
        popup("Boris", LocalizedStrings.block_person);
        d.find(R.id.btn_cancel).performClick();
        option(LocalizedStrings.blocked_list);
        waitFor("Boris");
        popup("Boris", LocalizedStrings.unblock_person);
        assertFalse(d.shows("Boris"));
        assertEquals(List.of("1002"), FriendsStore.getNormalFriendIds());
    }

    @Test
    public void chatPageListsWhoWroteAndOpensTheChat() throws Exception {
        push(1001, "Hallo");
        push(1003, "Hola");
        d.tap(LocalizedStrings.chat);
        waitFor("Carla");
        assertTrue(d.shows("Anna"));
        assertFalse(d.shows("Boris"));
        assertFalse("users, not messages", d.shows("Hola"));
        openChat(1003, "Carla");
        waitFor("Hola");
        assertEquals("Carla", title());
    }

    @Test
    public void chatStoresTheFriendSendsShowsSeenReceivesAndSpeaks() throws Exception {
        push(1001, "Hallo");
        push(1002, "Privet");
        d.tap(LocalizedStrings.chat);
        openChat(1001, "Anna");
        assertEquals("Anna", title());
        waitFor("Hallo");
        assertTrue(FriendsStore.isFriend(1001));
        assertEquals(List.of("Privet"), d.backend.unreadTexts(1002, me));
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(List.of("Hallo"), shadowOf(speech).getSpokenTextList());

        d.type(R.id.message_text, "  ");
        d.tap(d.find(R.id.send_button));
        d.runFor(500);
        assertEquals("an empty message is not sent", 1, FriendsStore.getLetters(1001).size());
        d.type(R.id.message_text, "Hi Anna");
        d.tap(d.find(R.id.send_button));
        waitFor(LocalizedStrings.delivered);
        assertEquals(List.of("Hi Anna"), d.backend.unreadTexts(me, 1001));
        d.runFor(11_000);
        assertTrue("still unread after a poll", d.shows(LocalizedStrings.delivered));
        d.backend.markRead(1001, me);
        assertTrue(d.screen(), d.runUntil(() -> d.shows(LocalizedStrings.seen), 15_000));

        push(1001, "Wie geht's?");
        assertTrue("at once, in the open chat", d.runUntil(() -> d.shows("Wie geht's?"), 3_000));
        assertTrue(d.runUntil(() -> d.backend.unreadTexts(1001, me).isEmpty(), 10_000));
        d.tap(d.findText("Hi Anna"));
        d.runFor(300);
        assertEquals(List.of("Hallo", "Wie geht's?", "Hi Anna"), shadowOf(speech).getSpokenTextList());
        assertEquals(3, FriendsStore.getLetters(1001).size());
    }

    @Test
    public void chatOptionsProfileNicknameReportsDeleteAndBlock() throws Exception {
        push(1007, "Bonjour");
        d.tap(LocalizedStrings.chat);
        openChat(1007, "Eva");
        assertFalse("only during a call", options().contains(LocalizedStrings.wrong_gender));
        d.tap(d.find(R.id.video_switch));
        assertTrue(d.runUntil(() -> options().contains(LocalizedStrings.wrong_gender), 10_000));
        int wrongGender = d.backend.count("wrong_gender:1007");
        option(LocalizedStrings.wrong_gender);
        d.tap(LocalizedStrings.yes);
        assertTrue(d.runUntil(() -> d.backend.count("wrong_gender:1007") == wrongGender + 1, 10_000));

        option(LocalizedStrings.profile);
        waitFor("id: 1007");
        RecyclerView gallery = (RecyclerView) d.find(R.id.gallery);
        assertTrue(d.runUntil(() -> gallery.getChildCount() == 10 && gallery.getChildAt(9).getLeft() > 0, 10_000));
        d.drag(gallery, -2000, 0);
        assertTrue("the next page", d.runUntil(() -> gallery.getAdapter().getItemCount() == 11, 10_000));
        d.tap(d.find(R.id.user_name));
        d.type(R.id.new_user_name, "Evie");
        d.find(R.id.btn_save).performClick();
        assertTrue(d.shows("Evie(Eva)"));
        assertEquals("Evie", FriendsStore.getInstance().queryCustomNames().get(1007));
        d.find(R.id.btn_ok).performClick();

        int reports = d.backend.count("report:1007");
        option(LocalizedStrings.report_abuse);
        d.type(R.id.report_text, "spam");
        d.find(R.id.ok_button).performClick();
        assertTrue(d.runUntil(() -> d.backend.count("report:1007") == reports + 1, 10_000));

        option(LocalizedStrings.delete_all_messages);
        assertTrue(FriendsStore.getLetters(1007).isEmpty());
        assertFalse(d.shows("Bonjour"));
        option(LocalizedStrings.block_person);
        assertFalse(FriendsStore.isFriend(1007));
    }

    @Test
    public void newMessagesBadgeOpensASenderOrDeletesAll() throws Exception {
        push(1001, "Hallo");
        push(1002, "Privet");
        assertTrue(d.runUntil(() -> "2".equals(text(R.id.new_messages)), 10_000));
        d.tap(d.find(R.id.new_messages));
        waitFor("Privet");
        assertTrue(d.shows("Hallo"));
        openChat(1002, "Boris");
        assertEquals("Boris", title());
        assertNull("the dialog closed", d.find(R.id.btn_remove));
        back();
        assertTrue(d.runUntil(() -> "1".equals(text(R.id.new_messages)), 10_000));
        d.tap(d.find(R.id.new_messages));
        waitFor("Hallo");
        assertFalse(d.shows("Privet"));
        d.find(R.id.btn_remove).performClick();
        assertTrue(d.runUntil(() -> d.find(R.id.new_messages) == null, 10_000));
        assertNull(d.find(R.id.btn_remove));
        assertTrue(d.backend.unreadTexts(1001, me).isEmpty());
    }

    @Test
    public void failedAnswersEndTheSpinnersAndLeaveTheChatUsable() throws Exception {
        push(1001, "Hallo");
        failingBadgeDialog(R.id.new_messages, "1", "ImSendersList");
        Robolectric.buildService(FcmService.class).create().get()
                .onMessageReceived(new RemoteMessage(Map.of("type", "update_followers", "followers_count", "2")));
        failingBadgeDialog(R.id.my_followers, "2", "FollowersList");

        d.tap(LocalizedStrings.chat);
        openChat(1001, "Anna");
        d.backend.unavailable.add("SendGCM");
        d.type(R.id.message_text, "Hi Anna");
        d.tap(d.find(R.id.send_button));
        assertTrue("the input is back", d.runUntil(
                () -> d.find(R.id.message_text).isEnabled() && d.find(R.id.send_button).isEnabled(), 10_000));
        d.backend.unavailable.remove("SendGCM");
        d.tap(d.find(R.id.send_button));
        waitFor(LocalizedStrings.delivered);
    }

    @Test
    public void followersBadgeListsWatchersAndWritersAndOpensTheChat() throws Exception {
        push(1002, "Privet");
        // the host starts the push socket service the app asked for, on a connected network
        Intent started;
        do {
            started = shadowOf(d.app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(NginxService.class.getName()));
        ServiceController<NginxService> socket =
                Robolectric.buildService(NginxService.class, started).create().startCommand(0, 1);
        d.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(d.runUntil(() -> "2".equals(text(R.id.my_followers)), 10_000));
        d.tap(d.find(R.id.my_followers));
        waitFor("David");
        assertTrue(d.shows("Anna"));
        d.tap(LocalizedStrings.is_writing);
        waitFor("Privet");
        push(1003, "Hola");
        waitFor("Hola");
        View newest = ((RecyclerView) d.find(R.id.mes_list)).getChildAt(0);
        assertEquals("the newest on top", "Hola", ((TextView) newest.findViewById(R.id.message)).getText().toString());
        d.tap("Privet");
        assertTrue(d.runUntil(() -> "Boris".equals(title()), 10_000));
        assertNull(d.find(R.id.tabs));
        socket.destroy();
    }

    @Test
    public void friendsBadgeMenuChatsShowsReportsBlocksAndDeletes() throws Exception {
        push(1001, "a");
        push(1002, "b");
        push(1003, "c");
        d.tap(LocalizedStrings.chat);
        for (int partner = 1001; partner <= 1003; partner++) {
            openChat(partner, d.backend.userName(partner));
            back();
        }
        assertEquals("3", text(R.id.my_friends));
        d.tap(d.find(R.id.my_friends));
        waitFor("Carla");
        d.runFor(300);
        d.drag(d.find(R.id.im_list), 0, -1000);   // the third row lies below the dialog's bottom
        int reports = d.backend.count("report:1003");
        popup("Carla", LocalizedStrings.report_abuse);
        d.type(R.id.report_text, "rude");
        d.find(R.id.ok_button).performClick();
        assertTrue(d.runUntil(() -> d.backend.count("report:1003") == reports + 1, 10_000));
        popup("Carla", LocalizedStrings.profile);
        waitFor("id: 1003");
        d.find(R.id.btn_ok).performClick();
        popup("Carla", LocalizedStrings.block_person);
        assertEquals(2, ((RecyclerView) d.find(R.id.im_list)).getChildCount());
        assertEquals(List.of("1003"), FriendsStore.getBlockedFriendIds());
        popup("Boris", LocalizedStrings.delete_from_friends);
        assertFalse(d.shows("Boris"));
        assertFalse(FriendsStore.isFriend(1002));
        popup("Anna", LocalizedStrings.chat);
        assertTrue(d.runUntil(() -> "Anna".equals(title()), 10_000));
        assertTrue("the history from the store", d.shows("a"));
        assertNull("the list closed", d.find(R.id.im_list));
    }

    /** With the model's answers failing, the badge's dialog ends its spinner with an error; then it is closed. */
    private void failingBadgeDialog(int badge, String count, String model) {
        assertTrue(d.runUntil(() -> count.equals(text(badge)), 10_000));
        d.backend.unavailable.add(model);
        d.tap(d.find(badge));
        waitFor(NETWORK_ERROR);
        assertNull("the spinner ended", d.find(R.id.footer_progressbar));
        d.find(R.id.btn_cancel).performClick();
    }

    private void push(int from, String text) {
        d.push(from, me, text);
    }

    private void waitFor(String text) {
        assertTrue(text + " not shown\n" + d.screen(), d.runUntil(() -> d.shows(text), 15_000));
    }

    private String text(int id) {
        View view = d.find(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private String title() {
        return ((TextView) d.activity().findViewById(R.id.title)).getText().toString();
    }

    private void back() {
        d.activity().onBackPressed();
        d.runFor(300);
    }

    /** Opens the partner's chat from the list on screen; the chat has read their messages once the backend has its DelIM. */
    private void openChat(int partner, String name) {
        waitFor(name);
        d.tap(name);
        waitFor(LocalizedStrings.ok_thanks);
        d.tap(LocalizedStrings.ok_thanks);
        assertTrue("DelIM for " + name, d.runUntil(() -> d.backend.unreadTexts(partner, me).isEmpty(), 10_000));
    }

    private List<String> options() {
        Menu menu = ((Toolbar) d.activity().findViewById(R.id.action_bar)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        return titles;
    }

    private void option(String title) {
        Menu menu = ((Toolbar) d.activity().findViewById(R.id.action_bar)).getMenu();
        int at = options().indexOf(title);
        assertTrue(title + " not in " + options(), at >= 0);
        d.activity().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(at));
        d.runFor(300);
    }

    /** Taps a listed user's avatar and picks an item of the menu that pops up. */
    private void popup(String name, String item) {
        View row = d.findText(name);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        d.tap(row.findViewById(R.id.avatar));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (item.equals(String.valueOf(popup.getMenu().getItem(i).getTitle()))) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                d.runFor(300);
                return;
            }
        }
        fail("no " + item + " for " + name);
    }

}
