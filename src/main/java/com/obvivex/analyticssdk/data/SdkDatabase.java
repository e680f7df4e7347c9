/*
 * Caches sessions, page visits and events in SQLite between uploads and turns them back into a
 * SessionData. Every public and helper call locks on the class, and init must run before any other
 * call. The open session and page are also kept in memory, so flushSessions can restore them after
 * clearSessions. Loads number the sessions from the stored sequence field and fill their tags from
 * fields 1 and 2.
 */
package com.obvivex.analyticssdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvivex.analyticssdk.core.SdkConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's SQLite cache of sessions, pages and events until they are uploaded, plus the
 * session fields (0 sequence, 1 device tag, 2 account tag) of the last accepted upload. The open
 * session and page are also kept in memory, so flushSessions can write them back after a clear.
 */
public class SdkDatabase {
  /**
   * A single worker thread, so runAsync tasks run one at a time in the order they were given.
   */
  private static final ExecutorService worker = Executors.newSingleThreadExecutor();
  private static Context appContext;
  private static SQLiteOpenHelper helper;
  private static SessionInfo openSession;
  private static ActivityRecord openActivity;

  /** Opens the cache of this app; a second call for the same app keeps it as it is. */
  public static synchronized void init(Context context) {
    Context app = context.getApplicationContext();
    // With the same application context, the open helper and the remembered open records are kept.
    if (helper != null && app == appContext) {
      return;
    }
    if (helper != null) {
      helper.close();
    }
    appContext = app;
    // The remembered records belonged to the previous database, so they are dropped with it.
    openSession = null;
    openActivity = null;
    helper = new SQLiteOpenHelper(app, "obvivex_analytics.db", null, 1) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        // session_id is the key, so inserting a session again overwrites its row. activity and
        // event rows get increasing _id values, which the loads use for order; field holds one
        // value per index.
        db.execSQL("CREATE TABLE session (session_id TEXT PRIMARY KEY, start_time INTEGER,"
            + " network_state INTEGER, flag INTEGER, duration INTEGER, previous_interval INTEGER)");
        db.execSQL("CREATE TABLE activity (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT,"
            + " name TEXT, start_time INTEGER, duration INTEGER, previous TEXT, elapsed INTEGER)");
        db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT,"
            + " name TEXT, value TEXT, extras TEXT, timestamp INTEGER)");
        db.execSQL("CREATE TABLE field (idx INTEGER PRIMARY KEY, value TEXT)");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    };
  }

  /**
   * Needs init first; helper is null until then.
   */
  private static SQLiteDatabase db() {
    return helper.getWritableDatabase();
  }

  /**
   * Tasks go to the shared worker; each database call they make still takes the class lock.
   */
  public static void runAsync(TaskRunner.Task task) {
    worker.execute(task);
  }

  private static ContentValues values(SessionInfo s) {
    ContentValues v = new ContentValues();
    v.put("session_id", s.sessionId);
    v.put("start_time", s.startTime);
    v.put("network_state", s.networkState);
    v.put("flag", s.flag);
    v.put("duration", s.duration);
    v.put("previous_interval", s.previousInterval);
    return v;
  }

  private static ContentValues values(ActivityRecord a) {
    ContentValues v = new ContentValues();
    v.put("session_id", a.sessionId);
    v.put("name", a.activityName);
    v.put("start_time", a.startTime);
    v.put("duration", a.duration);
    v.put("previous", a.previousActivity);
    v.put("elapsed", a.elapsedRealtime);
    return v;
  }

  /**
   * Remembers this as the open session and writes it, replacing any row with the same id.
   */
  public static synchronized void insert(SessionInfo session) {
    openSession = session;
    db().insertWithOnConflict("session", null, values(session), SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * A plain insert: the same visit added twice gives two rows.
   */
  public static synchronized void insert(ActivityRecord activity) {
    openActivity = activity;
    db().insert("activity", null, values(activity));
  }

  /**
   * Extras are stored as JSON text, or as null when the event has none.
   */
  public static synchronized void insert(CustomEvent event) {
    ContentValues v = new ContentValues();
    v.put("session_id", event.sessionId);
    v.put("name", event.name);
    v.put("value", event.value);
    v.put("extras", event.extrasJson());
    v.put("timestamp", event.timestamp);
    db().insert("event", null, v);
  }

  /**
   * Keyed by session id; a session removed by clearSessions is not recreated here.
   */
  public static synchronized void update(SessionInfo session) {
    db().update("session", values(session), "session_id = ?", new String[] {session.sessionId});
  }

  /**
   * Matches the row by session, name and start time. After a clear nothing matches, so the update
   * is lost until flushSessions writes the record back.
   */
  public static synchronized void update(ActivityRecord activity) {
    db().update("activity", values(activity), "session_id = ? AND name = ? AND start_time = ?",
        new String[] {activity.sessionId, activity.activityName, String.valueOf(activity.startTime)});
  }

  /** Drops every cached session, page and event. */
  public static synchronized void clearSessions() {
    // The in-memory open session and page are left as they are, for flushSessions.
    SQLiteDatabase db = db();
    db.delete("session", null, null);
    db.delete("activity", null, null);
    db.delete("event", null, null);
  }

  /** Writes the open session and page back, so they go on being recorded after a clear. */
  public static synchronized void flushSessions() {
    if (openSession != null) {
      db().insertWithOnConflict("session", null, values(openSession), SQLiteDatabase.CONFLICT_REPLACE);
    }
    // The page is written only when it belongs to the open session and no row with its session and
    // start time exists, so a second flush adds no duplicate.
    if (openActivity != null && openSession != null && openActivity.sessionId.equals(openSession.sessionId)) {
      Cursor c = db().rawQuery("SELECT COUNT(*) FROM activity WHERE session_id = ? AND start_time = ?",
          new String[] {openActivity.sessionId, String.valueOf(openActivity.startTime)});
      try {
        if (c.moveToFirst() && c.getInt(0) == 0) {
          db().insert("activity", null, values(openActivity));
        }
      } finally {
        c.close();
      }
    }
  }

  /**
   * Marks sessions started strictly before time as closed: with time 5000, one started at 4000
   * gets flag 1, while one started at 5000 keeps 0. Rows already closed are untouched.
   */
  static synchronized void closeSessionsBefore(long time) {
    ContentValues v = new ContentValues();
    v.put("flag", 1);
    db().update("session", v, "start_time < ? AND flag = 0", new String[] {String.valueOf(time)});
  }

  /**
   * Replaces the value at that index; SessionData.resetDaily uses index 0 to restart numbering.
   */
  public static synchronized void updateSessionField(int index, String value) {
    ContentValues v = new ContentValues();
    v.put("idx", index);
    v.put("value", value);
    db().insertWithOnConflict("field", null, v, SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * Null when that index has never been set.
   */
  static synchronized String getSessionField(int index) {
    Cursor c = db().rawQuery("SELECT value FROM field WHERE idx = ?", new String[] {String.valueOf(index)});
    try {
      return c.moveToFirst() ? c.getString(0) : null;
    } finally {
      c.close();
    }
  }

  /** The most recent cached session with its pages and events; null when none is cached. */
  public static synchronized SessionData loadLastSession(SdkConfig config, DeviceInfo deviceInfo) {
    return load(config, deviceInfo, " ORDER BY start_time DESC LIMIT 1");
  }

  /** Every cached session with its pages and events; null when none is cached. */
  public static synchronized SessionData loadSessionData(SdkConfig config, DeviceInfo deviceInfo) {
    return load(config, deviceInfo, " ORDER BY start_time");
  }

  private static SessionData load(SdkConfig config, DeviceInfo deviceInfo, String order) {
    SQLiteDatabase db = db();
    Cursor c = db.rawQuery("SELECT session_id, start_time, network_state, flag, duration,"
        + " previous_interval FROM session" + order, null);
    SessionData data = new SessionData(config, deviceInfo);
    String sequence = getSessionField(0);
    // Sequence numbers continue after field 0: a stored "7" numbers the loaded sessions 8, 9 and
    // on, and no stored value starts them at 1. The new numbers are not stored back here.
    int next = sequence == null ? 1 : Integer.parseInt(sequence) + 1;
    String deviceTag = getSessionField(1);
    String accountTag = getSessionField(2);
    try {
      while (c.moveToNext()) {
        SessionInfo s = new SessionInfo();
        s.sessionId = c.getString(0);
        s.startTime = c.getLong(1);
        s.networkState = c.getInt(2);
        s.flag = c.getInt(3);
        s.duration = c.getLong(4);
        s.previousInterval = c.getLong(5);
        s.sequence = next++;
        // Without stored tags, the device tag falls back to the user agent and the account tag to
        // empty text.
        s.deviceTag = deviceTag != null ? deviceTag : deviceInfo.userAgent;
        s.accountTag = accountTag != null ? accountTag : "";
        data.addItem(SessionData.ITEM_SESSION, s);
        // Each session item is followed by its own pages and then its own events, so the item
        // order groups them by session.
        loadActivities(db, data, s.sessionId);
        loadEvents(db, data, s.sessionId);
      }
    } finally {
      c.close();
    }
    // An empty result gives null rather than an empty upload.
    return data.getItems().isEmpty() ? null : data;
  }

  private static void loadActivities(SQLiteDatabase db, SessionData data, String sessionId) {
    Cursor c = db.rawQuery("SELECT name, start_time, duration, previous, elapsed FROM activity"
        + " WHERE session_id = ? ORDER BY _id", new String[] {sessionId});
    try {
      while (c.moveToNext()) {
        ActivityRecord a = new ActivityRecord();
        a.sessionId = sessionId;
        a.activityName = c.getString(0);
        a.startTime = c.getLong(1);
        // Durations are read as int, matching ActivityRecord.duration.
        a.duration = c.getInt(2);
        a.previousActivity = c.getString(3);
        a.elapsedRealtime = c.getLong(4);
        data.addItem(SessionData.ITEM_ACTIVITY, a);
      }
    } finally {
      c.close();
    }
  }

  private static void loadEvents(SQLiteDatabase db, SessionData data, String sessionId) {
    Cursor c = db.rawQuery("SELECT name, value, extras, timestamp FROM event WHERE session_id = ?"
        + " ORDER BY _id", new String[] {sessionId});
    try {
      while (c.moveToNext()) {
        CustomEvent e = new CustomEvent();
        e.sessionId = sessionId;
        e.name = c.getString(0);
        e.value = c.getString(1);
        e.extras = extras(c.getString(2));
        e.timestamp = c.getLong(3);
        data.addItem(SessionData.ITEM_EVENT, e);
      }
    } finally {
      c.close();
    }
  }

  /**
   * Rebuilds the extras map from JSON. Null stays null, text that fails to parse yields an empty
   * map, and nested maps come back as JSONObject values.
   */
  private static Map<String, Object> extras(String json) {
    if (json == null) return null;
    Map<String, Object> map = new HashMap<>();
    try {
      JSONObject o = new JSONObject(json);
      for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, o.get(key));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return map;
  }
}
