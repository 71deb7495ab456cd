/*
 * Keeps local friend records and chat letters in one SQLite database, and a cache of last messages
 * in a second one, all reached through a single shared instance. The static methods are shortcuts
 * that forward to the same-named operations on getInstance(). In the friends table, a block column
 * of 0 or 1 splits friends into normal and blocked, and a custom_name column overrides the stored
 * name when profiles are read back. The instance also holds in-memory country and language lists
 * that callers set and read. Those lists are not persisted.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.android.registration.CurrentApplication;

public class FriendsStore {
    private SQLiteDatabase chatDb;
    private SQLiteDatabase cacheDb;
    private ArrayList<String> countryNames;
    private ArrayList<String> countryIds;
    private ArrayList<String> countryUserCounts;
    private ArrayList<String> languageNames;
    private ArrayList<String> languageUserCounts;
    private ArrayList<String> languageIds;
    /**
     * Created lazily by getInstance. The static shortcuts always work on this one object.
     */
    private static FriendsStore instance;

    public static void blockFriend(int userId) {
        getInstance().markBlocked(userId);
    }

    public static void unblockFriend(int userId) {
        getInstance().markUnblocked(userId);
    }

    public static void addFriend(UserProfile profile) {
        getInstance().insertFriend(profile);
    }

    public static void updateFriend(UserProfile profile) {
        getInstance().updateFriendRow(profile);
    }

    public static void deleteFriend(int userId) {
        getInstance().removeFriendRow(userId);
    }

    public static boolean isFriend(int userId) {
        return getInstance().existsFriend(userId);
    }

    public static boolean isBlocked(UserProfile profile) {
        return getInstance().isBlockedInDb(profile);
    }

    /**
     * Works on a copy, so the caller's list is not changed. Each profile whose id has a row with
     * block = 1 is taken out of the copy. list.remove drops the first element equal to the
     * profile, so the profile class's equals decides which entry goes.
     */
    public static List<UserProfile> removeBlocked(List<UserProfile> profiles) {
        ArrayList<UserProfile> list = new ArrayList<>(profiles);
        for (UserProfile profile : profiles) {
            if (isBlocked(profile)) {
                list.remove(profile);
            }
        }
        return list;
    }

    public static List<UserProfile> getBlockedFriends() {
        return getInstance().queryBlockedFriends();
    }

    public static List<String> getBlockedFriendIds() {
        return getInstance().queryBlockedFriendIds();
    }

    public static List<UserProfile> getNormalFriends() {
        return getInstance().queryNormalFriends();
    }

    public static List<String> getNormalFriendIds() {
        return getInstance().queryNormalFriendIds();
    }

    public static void clearFriends() {
        getInstance().deleteAllFriends();
    }

    public static void clearNormalFriends() {
        getInstance().deleteNormalFriends();
    }

    public static void clearBlockedFriends() {
        getInstance().deleteBlockedFriends();
    }

    public static List<ImMessage> getLetters(final long id) {
        return getInstance().queryLetters(id);
    }

    public static void addLetter(ContentValues cv) {
        getInstance().insertLetter(cv);
    }

    public static void updateLetters(ContentValues cv) {
        getInstance().updateLettersStatus(cv);
    }

    public static void deleteLetters(long id) {
        getInstance().deleteLettersByUser(id);
    }

    public static void clearLetters() {
        getInstance().deleteAllLetters();
    }

    /**
     * Synchronized, so that concurrent first calls create only one instance.
     */
    public static synchronized FriendsStore getInstance() {
        if (instance == null) {
            instance = new FriendsStore();
        }
        return instance;
    }

    /**
     * The chat database is the process-wide one shared through ChatDbHelper. The cache database is
     * opened by a new helper for this object.
     */
    public FriendsStore() {
        chatDb = ChatDbHelper.getDatabase();
        cacheDb = new CacheDbHelper(CurrentApplication.getInstance()).getWritableDatabase();
    }

    public ArrayList<String> getCountryUserCounts() {
        return countryUserCounts;
    }

    public ArrayList<String> getCountryNames() {
        return countryNames;
    }

    public ArrayList<String> getCountryIds() {
        return countryIds;
    }

    public ArrayList<String> getLanguageNames() {
        return languageNames;
    }

    public ArrayList<String> getLanguageUserCounts() {
        return languageUserCounts;
    }

    public ArrayList<String> getLanguageIds() {
        return languageIds;
    }

    /**
     * Stores the three given list references as they are. Nothing here checks that they have the
     * same length. The getters return these same references until the next set call.
     */
    public void setCountries(ArrayList<String> names, ArrayList<String> userCounts, ArrayList<String> ids) {
        countryNames = names;
        countryUserCounts = userCounts;
        countryIds = ids;
    }

    public void setLanguages(ArrayList<String> names, ArrayList<String> userCounts, ArrayList<String> ids) {
        languageNames = names;
        languageUserCounts = userCounts;
        languageIds = ids;
    }

    /**
     * The update needs an existing row. If no row has this id, the full profile is inserted first
     * with an empty custom name, and the custom name is then written over it.
     */
    public void updateCustomName(UserProfile profile, String newName) {
        Cursor cursor = chatDb.query("friends", new String[] {"id"}, "id = ?",
                new String[] {String.valueOf(profile.userId)}, null, null, null);
        int count = cursor.getCount();
        cursor.close();

        if (count < 1) {
            insertFriend(profile);
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("custom_name", newName);
        chatDb.update("friends", contentValues, "id = ?",
                new String[] {String.valueOf(profile.userId)});
    }

    /**
     * The values are listed in the order the last_messages columns are declared: sender_id,
     * sender_name, sender_avatar, im_time, im_id, im_text. The numeric fields are appended as they
     * are, and the text fields are quoted through sqlEscapeString. Because im_id is UNIQUE, OR
     * IGNORE makes a second save of the same message id a no-op, so the first stored copy is kept.
     */
    public void saveLastMessage(LastMessage lastMessage) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("INSERT OR IGNORE INTO last_messages VALUES(");
        stringBuilder.append(lastMessage.getSenderId());
        stringBuilder.append(",");
        stringBuilder.append(DatabaseUtils.sqlEscapeString(lastMessage.getSenderName()));
        stringBuilder.append(",");
        stringBuilder.append(DatabaseUtils.sqlEscapeString(lastMessage.getSenderAvatar()));
        stringBuilder.append(",");
        stringBuilder.append(lastMessage.getTime());
        stringBuilder.append(",");
        stringBuilder.append(lastMessage.getId());
        stringBuilder.append(",");
        stringBuilder.append(DatabaseUtils.sqlEscapeString(lastMessage.getText()));
        stringBuilder.append(")");
        cacheDb.execSQL(stringBuilder.toString());
    }

    /**
     * A null list is ignored. Each message is copied field by field into a LastMessage and saved
     * on its own, so duplicates by message id are skipped.
     */
    public void saveIncomingMessages(List<IncomingMessage> messages) {
        if (messages != null) {
            for (IncomingMessage inMessage : messages) {
                saveLastMessage(new LastMessage(inMessage.getSenderId(), inMessage.getSenderName(),
                        inMessage.getSenderAvatar(), inMessage.getTime(), inMessage.getId(),
                        inMessage.getText()));
            }
        }
    }

    /**
     * Query the friends that have a custom name and create a map for their ids and custom names.
     */
    public Map<Integer, String> queryCustomNames() {
        String name;
        Map<Integer, String> map = new HashMap<>();
        // The projection is passed as one string that names both columns. Friends whose
        // custom_name is NULL or empty are left out by the selection.
        Cursor friendCursor = chatDb.query("friends", new String[] {"id, custom_name"},
                "custom_name IS NOT NULL AND custom_name != ''", null, null, null, null);

        // Each matching row adds an id-to-custom-name pair. If two rows share an id, the one read
        // last wins in the map.
        if (friendCursor.getColumnCount() > 0) {
            while (friendCursor.moveToNext()) {
                int id = friendCursor.getInt(friendCursor.getColumnIndex("id"));
                name = friendCursor.getString(friendCursor.getColumnIndex("custom_name"));
                map.put(id, name);
            }
        }
        friendCursor.close();
        return map;
    }

    /**
     * Return the list of blocked friend IDs.
     */
    public List<String> queryBlockedFriendIds() {
        List<String> ids = new ArrayList<>();
        Cursor userCursor = chatDb.query("friends", new String[] {"id"}, "block = 1",
                null, null, null, null);

        // moveToFirst returns false on an empty result, so an empty list comes back. Ids are read
        // as ints and returned as decimal strings.
        if (userCursor.moveToFirst()) {
            do {
                ids.add(String.valueOf(userCursor.getInt(userCursor.getColumnIndex("id"))));
            } while (userCursor.moveToNext());
        }
        userCursor.close();
        return ids;
    }

    /**
     * Return the profiles of the blocked friends, using the custom name as the name when one is set.
     */
    public List<UserProfile> queryBlockedFriends() {
        String customName;
        List<UserProfile> profiles = new ArrayList<>();
        Cursor userCursor = chatDb.query("friends", new String[] {"*"}, "block = 1", null, null, null, null);

        if (userCursor.moveToFirst()) {
            do {
                UserProfile profile = new UserProfile();
                profile.userId = userCursor.getInt(userCursor.getColumnIndex("id"));
                profile.avatar = userCursor.getString(userCursor.getColumnIndex("avatar"));
                // The custom name takes priority. When it is NULL or empty, the stored server name
                // fills username instead, so callers always see one display name.
                customName = userCursor.getString(userCursor.getColumnIndex("custom_name"));
                if (customName == null || customName.isEmpty()) {
                    customName = userCursor.getString(userCursor.getColumnIndex("name"));
                }
                profile.username = customName;
                profile.language = userCursor.getString(userCursor.getColumnIndex("language"));
                profile.languageIso639_1 = userCursor.getString(userCursor.getColumnIndex("language_639_1"));


                profile.city = userCursor.getString(userCursor.getColumnIndex("city"));
                profile.country = userCursor.getString(userCursor.getColumnIndex("country"));
                profile.countryIso3 = userCursor.getString(userCursor.getColumnIndex("country_iso3"));
                profile.gender = userCursor.getString(userCursor.getColumnIndex("gender"));
                profile.age = userCursor.getString(userCursor.getColumnIndex("age"));
                // level is read as an int. A NULL level therefore comes back as 0.
                profile.userLevel = userCursor.getInt(userCursor.getColumnIndex("level"));


                profiles.add(profile);

            } while (userCursor.moveToNext());
        }
        userCursor.close();
        return profiles;
    }

    /**
     * Return the list of unblocked friend IDs.
     */
    public List<String> queryNormalFriendIds() {
        List<String> ids = new ArrayList<>();
        Cursor userCursor = chatDb.query("friends", new String[] {"id"},
                "block = 0", null, null, null, null);

        if (userCursor.moveToFirst()) {
            do {
                ids.add(String.valueOf(userCursor.getInt(userCursor.getColumnIndex("id"))));
            } while (userCursor.moveToNext());
        }
        userCursor.close();
        return ids;
    }

    /**
     * Builds profiles the same way as queryBlockedFriends, including the custom-name fallback, but
     * for rows with block = 0.
     */
    public List<UserProfile> queryNormalFriends() {
        String customName;
        List<UserProfile> profiles = new ArrayList<>();
        Cursor userCursor = chatDb.query("friends", new String[] {"*"},
                "block = 0", null, null, null, null);

        if (userCursor.moveToFirst()) {
            do {
                UserProfile profile = new UserProfile();
                profile.userId = userCursor.getInt(userCursor.getColumnIndex("id"));
                profile.avatar = userCursor.getString(userCursor.getColumnIndex("avatar"));
                customName = userCursor.getString(userCursor.getColumnIndex("custom_name"));
                if (customName == null || customName.isEmpty()) {
                    customName = userCursor.getString(userCursor.getColumnIndex("name"));
                }
                profile.username = customName;
                profile.language = userCursor.getString(userCursor.getColumnIndex("language"));
                profile.languageIso639_1 = userCursor.getString(userCursor.getColumnIndex("language_639_1"));


                profile.city = userCursor.getString(userCursor.getColumnIndex("city"));
                profile.country = userCursor.getString(userCursor.getColumnIndex("country"));
                profile.countryIso3 = userCursor.getString(userCursor.getColumnIndex("country_iso3"));
                profile.gender = userCursor.getString(userCursor.getColumnIndex("gender"));
                profile.age = userCursor.getString(userCursor.getColumnIndex("age"));
                profile.userLevel = userCursor.getInt(userCursor.getColumnIndex("level"));


                profiles.add(profile);

            } while (userCursor.moveToNext());
        }
        userCursor.close();
        return profiles;
    }

    /**
     * True when at least one row has the given id. moveToFirst fails only on an empty result.
     */
    public boolean existsFriend(int userId) {
        boolean answer;
        Cursor friendCursor = chatDb.rawQuery("SELECT id FROM friends WHERE id='" + userId + "'", null);
        answer = friendCursor.moveToFirst();
        friendCursor.close();
        return answer;
    }

    /**
     * Always inserts a new row. custom_name and device_id start empty, and block starts at 0, so a
     * new friend is listed as normal. The friends table declares no key, so inserting an id that
     * already exists adds a second row with that id.
     */
    public void insertFriend(UserProfile profile) {
        ContentValues cv = new ContentValues();
        cv.put("id", profile.userId);
        cv.put("avatar", profile.avatar);
        cv.put("name", profile.username);
        cv.put("custom_name", "");
        cv.put("language", profile.language);
        cv.put("language_639_1", profile.languageIso639_1);


        cv.put("city", profile.city);
        cv.put("country", profile.country);
        cv.put("country_iso3", profile.countryIso3);
        cv.put("gender", profile.gender);
        cv.put("age", profile.age);
        cv.put("level", profile.userLevel);


        cv.put("device_id", "");
        cv.put("block", 0);
        chatDb.insert("friends", null, cv);
    }

    /**
     * Overwrites only the profile fields that come from the server. custom_name, device_id and
     * block are not touched, so a user's rename or block survives a refresh. If no row has this
     * id, nothing changes.
     */
    public void updateFriendRow(UserProfile friend) {
        ContentValues cv = new ContentValues();
        cv.put("avatar", friend.avatar);
        cv.put("name", friend.username);
        cv.put("language", friend.language);
        cv.put("language_639_1", friend.languageIso639_1);


        cv.put("city", friend.city);
        cv.put("country", friend.country);
        cv.put("country_iso3", friend.countryIso3);
        cv.put("gender", friend.gender);
        cv.put("age", friend.age);
        cv.put("level", friend.userLevel);


        chatDb.update("friends", cv, "id = ?",
                new String[] {String.valueOf(friend.userId)});
    }

    /**
     * Removes every row with this id, blocked or not.
     */
    public void removeFriendRow(int friendId) {
        chatDb.delete("friends", "id = '" + friendId + "'", null);
    }

    /**
     * Returns the number of cached last messages removed for this sender. The result is 0 when
     * none were stored.
     */
    public int deleteLastMessages(long senderId) {
        return cacheDb.delete("last_messages", "sender_id = ?", new String[]{String.valueOf(senderId)});
    }

    /**
     * Only updates an existing row. An id that is not in the table is not added.
     */
    public void markBlocked(int friendId) {
        ContentValues cv = new ContentValues();
        cv.put("block", 1);

        chatDb.update("friends", cv, "id = ?",
                new String[]{String.valueOf(friendId)});
    }

    public void markUnblocked(int friendId) {
        ContentValues cv = new ContentValues();
        cv.put("block", 0);

        chatDb.update("friends", cv, "id = ?",
                new String[]{String.valueOf(friendId)});
    }

    /**
     * The block = 1 condition is part of the selection, so any row returned means the profile's id
     * is blocked. An id with no row counts as not blocked.
     */
    public boolean isBlockedInDb(UserProfile profile) {
        Cursor blockCursor = chatDb.query("friends", new String[]{"block"}, "id = ? AND block = 1",
                new String[]{String.valueOf(profile.userId)}, null, null, null);
        boolean isBlocked = blockCursor.getCount() != 0;
        blockCursor.close();
        return isBlocked;
    }

    public void deleteAllFriends() {
        chatDb.execSQL("DELETE from friends");
    }

    public void deleteNormalFriends() {
        chatDb.execSQL("DELETE from friends WHERE block = 0");
    }

    public void deleteBlockedFriends() {
        chatDb.execSQL("DELETE from friends WHERE block = 1");
    }

    public void deleteAllLetters() {
        chatDb.execSQL("DELETE from letters");
    }

    /**
     * Matches on the letters table's user_id column. That column is declared TEXT, so the id is
     * bound as its decimal string. Each row is turned into a message by ImMessage.fromCursor, in
     * the order the cursor returns them.
     */
    public List<ImMessage> queryLetters(final long id) {
        Cursor cursor;
        List<ImMessage> lettersList = new ArrayList<>();

        cursor = chatDb.query("letters",
                new String[]{
                        "*"
                },
                "letters.user_id = ?",
                new String[]{
                        String.valueOf(id)
                },
                null, null, null);

        while (cursor.moveToNext()) {
            ImMessage message = ImMessage.fromCursor(cursor);
            lettersList.add(message);
        }
        cursor.close();
        return lettersList;
    }

    /**
     * Reads every cached row back into a LastMessage with the same six fields that saveLastMessage
     * writes. An empty table gives an empty list.
     */
    public List<LastMessage> queryAllLastMessages() {
        Cursor cursor;
        List<LastMessage> lastMessagesList = new ArrayList<>();

        cursor = cacheDb.query("last_messages",
                new String[]{
                        "*"
                },
                null,
                null,
                null, null, null);

        if (cursor.moveToFirst()) {
            long senderId, time, id;
            String senderName, senderAvatar, text;
            do {
                senderId = cursor.getLong(cursor.getColumnIndex("sender_id"));
                senderName = cursor.getString(cursor.getColumnIndex("sender_name"));
                senderAvatar = cursor.getString(cursor.getColumnIndex("sender_avatar"));
                time = cursor.getLong(cursor.getColumnIndex("im_time"));
                id = cursor.getLong(cursor.getColumnIndex("im_id"));
                text = cursor.getString(cursor.getColumnIndex("im_text"));
                lastMessagesList.add(new LastMessage(senderId, senderName, senderAvatar, time, id,
                        text));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return lastMessagesList;
    }

    /**
     * Same mapping as queryAllLastMessages, limited to one sender. Because im_id is unique, the
     * list has one entry per distinct message from that sender.
     */
    public List<LastMessage> queryLastMessages(final long senderId) {
        Cursor cursor;
        List<LastMessage> lastMessages = new ArrayList<>();

        cursor = cacheDb.query("last_messages",
                new String[]{
                        "*"
                },
                "sender_id = ?",
                new String[]{
                        String.valueOf(senderId)
                },
                null, null, null);

        if (cursor.moveToFirst()) {
            long sId, time, id;
            String senderName, senderAvatar, text;
            do {
                sId = cursor.getLong(cursor.getColumnIndex("sender_id"));
                senderName = cursor.getString(cursor.getColumnIndex("sender_name"));
                senderAvatar = cursor.getString(cursor.getColumnIndex("sender_avatar"));
                time = cursor.getLong(cursor.getColumnIndex("im_time"));
                id = cursor.getLong(cursor.getColumnIndex("im_id"));
                text = cursor.getString(cursor.getColumnIndex("im_text"));
                lastMessages.add(new LastMessage(sId, senderName, senderAvatar, time, id,
                        text));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return lastMessages;
    }

    public void insertLetter(ContentValues cv) {
        chatDb.insert("letters", null, cv);
    }

    public void deleteLettersByUser(long id) {
        chatDb.delete("letters", "user_id = ?", new String[]{"" + id});
    }

    /**
     * Applies the given values to every letter whose status is not 0, across all users. Rows still
     * at the default status of 0 are left as they are.
     */
    public void updateLettersStatus(ContentValues cv) {
        chatDb.update("letters", cv, "status != 0", null);
    }

    public void deleteAllLastMessages() {
        cacheDb.execSQL("DELETE from last_messages");
    }


    /**
     * Opens the chatDB file, which holds the letters and friends tables, at schema version 10.
     */
    static class ChatDbHelper extends SQLiteOpenHelper {
        public static String path = "chatDB";
        private static int version = 10;
        /**
         * A single open handle shared by every caller through getDatabase. It is created on first
         * use and kept open for the life of the process.
         */
        private static SQLiteDatabase database;

        public ChatDbHelper(Context context) {
            super(context, path, null, version);
        }

        /**
         * Synchronized, so concurrent first callers share one handle. Opening it for writing runs
         * onCreate or onUpgrade as needed.
         */
        public static synchronized SQLiteDatabase getDatabase() {
            if (database == null) {
                database = new ChatDbHelper(CurrentApplication.getInstance()).getWritableDatabase();
            }
            return database;
        }

        /**
         * status defaults to 0 when an insert leaves it out. updateLettersStatus relies on that
         * value to tell which rows to change.
         */
        void createLettersTable(SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS letters (" +
                    "_id INTEGER primary key autoincrement," +
                    "im TEXT," +
                    "im_time INTEGER," +
                    "user_id TEXT," +
                    "flag INTEGER," +
                    "status INTEGER DEFAULT 0);";
            db.execSQL(sql);
        }

        /**
         * block holds 0 for a normal friend and 1 for a blocked one. custom_name overrides name
         * when profiles are read back.
         */
        void createFriendsTable(SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS friends (" +
                    "id INTEGER," +
                    "avatar TEXT," +
                    "name TEXT," +
                    "custom_name TEXT," +
                    "language TEXT," +
                    "language_639_1 TEXT," +
                    "city TEXT," +
                    "country TEXT," +
                    "country_iso3 TEXT," +
                    "gender TEXT," +
                    "age TEXT," +
                    "level INTEGER," +
                    "device_id TEXT," +
                    "block INTEGER);";
            db.execSQL(sql);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createLettersTable(db);
            createFriendsTable(db);
        }

        /**
         * Upgrading from any version below 10 runs the same CREATE statements. Because of IF NOT
         * EXISTS, tables that already exist keep their old columns and rows, and only missing
         * tables are added.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 10) {
                createLettersTable(db);
                createFriendsTable(db);
            }
        }
    }

    /**
     * Opens the separate db_cache file at version 1, which holds only the last_messages table.
     */
    static class CacheDbHelper extends SQLiteOpenHelper {
        public static String path = "db_cache";
        private static int version = 1;

        public CacheDbHelper(Context context) {
            super(context, path, null, version);
        }

        void createLastMessagesTable(SQLiteDatabase db) {
            // The UNIQUE constraint on im_id is what lets INSERT OR IGNORE in saveLastMessage drop
            // repeats of the same message.
            String sql = "CREATE TABLE IF NOT EXISTS last_messages (" +
                    "sender_id INTEGER," +
                    "sender_name TEXT, " +
                    "sender_avatar TEXT, " +
                    "im_time INTEGER, " +
                    "im_id INTEGER, " +
                    "im_text TEXT, " +
                    "UNIQUE (im_id));";
            db.execSQL(sql);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createLastMessagesTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }
    }
}
