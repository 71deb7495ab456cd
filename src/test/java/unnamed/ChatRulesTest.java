package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.apache.android.AppDriver;
import org.apache.android.registration.CurrentApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules under the user lists and the chat: the local store, the list labels and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
    private FriendsStore store;

    @Before
    public void emptyStore() {
        LocalizedStrings.getInstance();
        new File(Environment.getExternalStorageDirectory(), CurrentApplication.storageFolder).mkdirs();
        store = FriendsStore.getInstance();
        FriendsStore.clearFriends();
        FriendsStore.clearLetters();
        store.deleteAllLastMessages();
    }

    @Test
    public void friendsSplitIntoNormalAndBlockedAndKeepCustomNames() {
        FriendsStore.addFriend(profile(1, "Ann", "0"));
        FriendsStore.addFriend(profile(2, "Bob", "0"));
        FriendsStore.blockFriend(2);
        store.updateCustomName(profile(3, "Cy", "0"), "Nick");
        assertEquals(List.of("1", "3"), FriendsStore.getNormalFriendIds());
        assertEquals(List.of("2"), FriendsStore.getBlockedFriendIds());
        assertEquals("Nick", FriendsStore.getNormalFriends().get(1).username);
        assertEquals(Map.of(3, "Nick"), store.queryCustomNames());

        FriendsStore.unblockFriend(2);
        FriendsStore.deleteFriend(1);
        assertFalse(FriendsStore.isFriend(1));
        assertEquals(List.of("2", "3"), FriendsStore.getNormalFriendIds());
        assertTrue(FriendsStore.getBlockedFriends().isEmpty());
    }

    @Test
    public void lettersKeepTheirStatusAndLastMessagesCountOncePerId() {
        FriendsStore.addLetter(letter(7, "sent", 1, 1));
        FriendsStore.addLetter(letter(8, "other", 1, 1));
        ContentValues seen = new ContentValues();
        seen.put("status", 0);
        FriendsStore.updateLetters(seen);
        List<ImMessage> letters = FriendsStore.getLetters(7);
        assertEquals("sent", letters.get(0).getMessage());
        assertEquals(1, letters.get(0).getFlag());
        assertEquals(0, letters.get(0).getStatus());
        assertEquals("every letter is marked seen", 0, FriendsStore.getLetters(8).get(0).getStatus());
        FriendsStore.deleteLetters(7);
        assertTrue(FriendsStore.getLetters(7).isEmpty());
        assertEquals(1, FriendsStore.getLetters(8).size());

        store.saveIncomingMessages(List.of(new IncomingMessage("9", "Bob", "b", "yo", 101)));
        store.saveLastMessage(new LastMessage(7, "Ann", "a", 100, 55, "hi"));
        store.saveLastMessage(new LastMessage(7, "Ann", "a", 100, 55, "hi"));
        store.saveLastMessage(new LastMessage(7, "Ann", "a", 102, 57, "again"));
        assertEquals(3, store.queryAllLastMessages().size());
        List<LastMessage> fromAnn = store.queryLastMessages(7);
        assertEquals(List.of("hi", "again"), List.of(fromAnn.get(0).getText(), fromAnn.get(1).getText()));
        assertEquals(55, fromAnn.get(0).getId());
        assertEquals(2, store.deleteLastMessages(7));
        assertEquals(9, store.queryAllLastMessages().get(0).getSenderId());
    }

    @Test
    public void contactRowsShowNicknamesUnreadCountsAndLastMessagesButNoBlockedUsers() {
        store.updateCustomName(profile(1, "Ann", "0"), "Nick");
        FriendsStore.addFriend(profile(2, "Bob", "0"));
        FriendsStore.blockFriend(2);
        UserProfile ann = profile(1, "Ann", "2");
        ann.lastIm = "hey";
        ann.country = "Spain";
        ann.city = null;   // a profile that came without a city
        List<UserProfile> users = List.of(ann, profile(2, "Bob", "1"), profile(3, "Cy", "0"));
        ContactListAdapter adapter = new ContactListAdapter(new ArrayList<>(users), true, 0, 0,
                new PersonMenuHandler(), new DefaultItemTransformer());
        RecyclerView list = new RecyclerView(Robolectric.buildActivity(Activity.class).setup().get());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);
        assertEquals(2, list.getChildCount());
        assertEquals("Nick (Ann)", text(list, 0, R.id.name));
        assertEquals("2", text(list, 0, R.id.quantity));
        assertEquals("hey", text(list, 0, R.id.last_message));
        assertEquals(LocalizedStrings.country + " Spain", text(list, 0, R.id.location));
        assertEquals("Cy", text(list, 1, R.id.name));
        assertNull("no unread count of 0", text(list, 1, R.id.quantity));

        store.updateCustomName(users.get(2), "Sea");
        adapter.refreshLabels(1);
        assertEquals("Sea (Cy)", text(list, 1, R.id.name));

        ann.country = null;
        Activity activity = (Activity) list.getContext();
        UserInfoDialogFragment.newInstance(ann).show(activity.getFragmentManager(), "profile");
        activity.getFragmentManager().executePendingTransactions();
        View country = ShadowDialog.getLatestDialog().findViewById(R.id.user_country);
        assertEquals(View.GONE, country.getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.user_city).getVisibility());
    }

    @Test
    public void theStoreIsPrivateAndKeepsTheLettersOfAnEarlierVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File chatDb = app.getDatabasePath("chatDB");
        SQLiteDatabase.deleteDatabase(chatDb);
        chatDb.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(chatDb, null);
        FriendsStore.ChatDbHelper helper = new FriendsStore.ChatDbHelper(app);
        helper.createLettersTable(old);
        helper.createFriendsTable(old);
        old.insert("letters", null, letter(7, "kept", 1, 0));
        old.setVersion(9);
        old.close();
        for (Field field : new Field[] {FriendsStore.class.getDeclaredField("instance"),
                FriendsStore.ChatDbHelper.class.getDeclaredField("database")}) {
            field.setAccessible(true);
            field.set(null, null);
        }

        assertEquals("kept", FriendsStore.getLetters(7).get(0).getMessage());
        assertTrue(app.getDatabasePath("db_cache").exists());
        File shared = new File(Environment.getExternalStorageDirectory(), CurrentApplication.storageFolder);
        assertFalse(new File(shared, "chatDB").exists() || new File(shared, "db_cache").exists());
    }

    @Test
    public void blockedListDropsRowsOfLostAccounts() throws Exception {
        AppDriver d = new AppDriver();
        FriendsStore.addFriend(profile(9999, "Gone", "0"));
        FriendsStore.blockFriend(9999);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new BlockedListFragment().show(activity.getFragmentManager(), "blocked");
        assertTrue(d.runUntil(() -> FriendsStore.getBlockedFriendIds().isEmpty(), 10_000));
        View empty = ShadowDialog.getLatestDialog().findViewById(R.id.empty_textview);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(LocalizedStrings.not_found, ((TextView) empty).getText().toString());
    }

    private static UserProfile profile(int id, String name, String unread) {
        UserProfile profile = new UserProfile(id);
        profile.username = name;
        profile.im = unread;
        profile.country = "0";
        profile.city = "0";
        profile.stream = 0;
        return profile;
    }

    private static ContentValues letter(int userId, String text, int flag, int status) {
        ContentValues cv = new ContentValues();
        cv.put("im", text);
        cv.put("im_time", 100);
        cv.put("user_id", String.valueOf(userId));
        cv.put("flag", flag);
        cv.put("status", status);
        return cv;
    }

    /** The text of a view in a row, or null when it is not shown. */
    private static String text(RecyclerView list, int row, int id) {
        TextView view = list.getChildAt(row).findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
