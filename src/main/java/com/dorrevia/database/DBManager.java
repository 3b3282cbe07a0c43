package com.dorrevia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.dorrevia.entity.Cards.RatingCard;
import com.dorrevia.entity.Rating;
import com.dorrevia.entity.Skill;
import com.dorrevia.entity.timeline.FriendRequestEvent;
import com.dorrevia.entity.timeline.RateEvent;
import com.dorrevia.entity.timeline.SkillAddedEvent;
import com.dorrevia.entity.timeline.TimelineEvent;
import com.dorrevia.utils.MyLog;
import com.dorrevia.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DBManager {

    protected SQLiteDatabase db;

    protected Context mContext;

    private MyLog oLog;

    public DBManager(Context context) {
        mContext = context;

        DataBaseHelper DBhelper = new DataBaseHelper(mContext);
        db = DBhelper.getDatabase();

        oLog = new MyLog(getClass());
    }

    public class Industries {
        public static final String TableName = "industries";

        public class Columns implements BaseColumns {
            public static final String Name = "name";
            public static final String server_ID = "server_id";
        }
    }

    public class Skills {
        public static final String TableName = "skills";

        public class Columns implements BaseColumns {
            public static final String SkillName = "SkillName";
            public static final String ServerID = "Server_ID";
        }
    }

    public class MySkills {
        public static final String TableName = "my_skills";

        public class Columns implements BaseColumns {
            public static final String SkillID = "SkillId";
            public static final String isSynced = "is_Synced";
        }
    }

    public class Ratings {
        public static final String TableName = "rating";

        public class Columns implements BaseColumns {
            public static final String ConnectionID = "connectionId";
            public static final String SkillID = "skillId";
            public static final String ZeroHero = "ZeroHero";
            public static final String Comments = "Comments";
            public static final String isSynced = "isSynced";
        }
    }

    public class Timeline {
        public static final String TableName = "timeline";

        public class Columns implements BaseColumns {
            public static final String ServerId = "server_id";
            public static final String Type = "type";
            public static final String timeStamp = "timestamp";
            public static final String data = "data";
            public static final String isRead = "is_read";
        }
    }

    ////////////////////////////////// Industries Methods
    // Fill Industries Table, if Industry already exist, it replaces the old one
    public void fillIndustriesTable(HashMap<Integer, String> hmIndustries) {
        try {
            oLog.Log("fillIndustriesTable :: Start");

            // Prepare Insert SQL
            String s = createInsertOrReplace(Industries.TableName, new String[]{Industries.Columns.server_ID, Industries.Columns.Name});
            // One transaction around the loop commits the whole batch at once instead of once per
            // row.
            db.beginTransaction();

            SQLiteStatement oStatement = db.compileStatement(s);
            for (int ntmpID : hmIndustries.keySet()) {
                try {
                    oStatement.clearBindings();
                    // The map key is bound as its decimal string, e.g. 42 becomes "42".
                    oStatement.bindString(1, String.valueOf(ntmpID));
                    oStatement.bindString(2, hmIndustries.get(ntmpID));

                    oStatement.executeInsert();
                } catch (Exception ex) {
                    oLog.Log("fillIndustriesTable :: Exception inserting Industy = " + hmIndustries.get(ntmpID));
                }
            }
            oStatement.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            oLog.Log("fillIndustriesTable :: Industry inserted Successfuly");

        } catch (Exception ex) {
            oLog.Log("fillIndustriesTable :: Exception = " + MyUtils.getExceptionMessage(getClass(), ex));
            try {
                db.endTransaction();
            } catch (Exception e) {
                oLog.Log("fillIndustriesTable :: Exception ending transaction = " + MyUtils.getExceptionMessage(getClass(), e));
            }
        }
    }

    public Cursor QueryIndustries() {
        return QueryIndustries("", true);
    }

    public Cursor QueryIndustries(String Filter) {
        return QueryIndustries(Filter, false);
    }

    private Cursor QueryIndustries(String Filter, boolean All) {
        String Selection = null;
        String[] SelectionArgs = null;
        // All passes a null selection so every row is returned. Otherwise Filter is wrapped in %,
        // so "eng" matches any name containing it. An empty Filter matches every non-null name,
        // and % or _ inside Filter act as wildcards.
        if (!All) {
            Selection = Industries.Columns.Name + " like ?";
            SelectionArgs = new String[]{"%" + Filter + "%"};
        }

        String[] colomns = {
                Industries.Columns._ID,
                Industries.Columns.server_ID,
                Industries.Columns.Name,
        };

        // The caller owns the returned cursor and must close it.
        Cursor cursor = db.query(
                Industries.TableName,  // The table to query
                colomns,    // The columns to return
                Selection,   // The columns for the WHERE clause :: All = null || Filter only = name like ?
                SelectionArgs,        // The values for the WHERE clause
                null,        // don't group the rows
                null,        // don't filter by row groups
                Industries.Columns.Name + " ASC"     // The sort order
        );

        return cursor;
    }

    ///////// Skills Methods

    public Skill insertSkills(Skill skill) {
        // The single skill goes through the batch path and comes back with its id set, or
        // unchanged if both the insert and the lookup failed.
        ArrayList<Skill> Skills = new ArrayList<>();
        Skills.add(skill);

        Skills = insertSkills(Skills);
        return Skills.get(0);
    }

    // insert Skills to the Skills Table, if Skill is already exist, it keep the old one without changing it
    // return the Skills List after updating Skill IDs
    public ArrayList<Skill> insertSkills(ArrayList<Skill> skills) {
        try {
            oLog.Log("insertSkills :: SkillsCount = " + skills.size());

            // Prepare Insert SQL
            String s = createInsert(Skills.TableName, new String[]{Skills.Columns.SkillName, Skills.Columns.ServerID});
            db.beginTransaction();

            SQLiteStatement oStatement = db.compileStatement(s);
            for (Skill skill : skills) {
                try {
                    oStatement.clearBindings();
                    oStatement.bindString(1, skill.getSkillName());
                    oStatement.bindLong(2, skill.getServer_ID());

                    // With INSERT OR IGNORE, a conflicting row is skipped and executeInsert
                    // returns -1. The existing row's id is then looked up by name. If that lookup
                    // finds nothing, the null dereference is caught below and the skill keeps its
                    // previous id.
                    skill.setId(oStatement.executeInsert());
                    if (skill.getId() <= 0)
                        skill.setId(GetSkill(skill.getSkillName()).getId());

                } catch (Exception ex) {
                    oLog.Log("insertSkills :: Exception inserting Skill = " + skill.getSkillName() + " , serverId = " + skill.getServer_ID());
                }
            }
            oStatement.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            oLog.Log("insertSkills :: Skills inserted Successfuly");
        } catch (Exception ex) {
            oLog.Log("insertSkills :: Exception = " + MyUtils.getExceptionMessage(getClass(), ex));
            try {
                db.endTransaction();
            } catch (Exception e) {
                oLog.Log("insertSkills :: Exception ending transaction = " + MyUtils.getExceptionMessage(getClass(), e));
            }
        }

        return skills;
    }

    // Get all Skills
    public Cursor QuerySkills() {
        return QuerySkills("", true);
    }

    // Get Skills having SkillName contains Filter
    public Cursor QuerySkills(String Filter) {
        return QuerySkills(Filter, false);
    }

    private Cursor QuerySkills(String Filter, boolean All) {
        String Selection = null;
        String[] SelectionArgs = null;
        if (!All) {
            Selection = Skills.Columns.SkillName + " like ?";
            SelectionArgs = new String[]{"%" + Filter + "%"};
        }

        String[] colomns = {
                Skills.Columns._ID,
                Skills.Columns.SkillName,
                Skills.Columns.ServerID
        };

        // No sort order is given, so rows come back in whatever order SQLite yields; the caller
        // must close the cursor.
        Cursor cursor = db.query(
                Skills.TableName,  // The table to query
                colomns,    // The columns to return
                Selection,   // The columns for the WHERE clause :: All = null || Filter only = SkillName like ?
                SelectionArgs,        // The values for the WHERE clause
                null,        // don't group the rows
                null,        // don't filter by row groups
                null     // The sort order
        );

        return cursor;
    }

    /**
     * Reads the cursor's current row, which must contain the _id, SkillName and Server_ID columns.
     * The last constructor argument is always 0.
     */
    public Skill getSkillfromCursor(Cursor cursor) {
        int Id 			= cursor.getInt(     cursor.getColumnIndex(Skills.Columns._ID));
        String SkillName = cursor.getString(  cursor.getColumnIndex(Skills.Columns.SkillName));
        Long   Server_ID    = cursor.getLong(cursor.getColumnIndex(Skills.Columns.ServerID));

        Skill skill = new Skill(Id, SkillName, Server_ID, 0);
        return skill;
    }

    // Get Skill with exact same SkillName or null if no such Skill with this name
    public Skill GetSkill(String skillName) {
        Skill skill = null;

        Cursor cursor = db.query(
                Skills.TableName,  // The table to query
                null,    // The columns to return
                Skills.Columns.SkillName + "=?",   // The columns for the WHERE clause
                new String[]{skillName},        // The values for the WHERE clause
                null,        // don't group the rows
                null,        // don't filter by row groups
                null     // The sort order
        );

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                skill = getSkillfromCursor(cursor);
            }

            cursor.close();
        }

        return skill;
    }

    ///////// Skills Methods

    ///////// MySkills Methods
    // get User's Skills, this method Query MySkills Table and link with Skills table to get Skill-names
    // if OnlyNotSynced = true :: Query only the UnSynced Skills
    public Cursor QueryMySkills(boolean onlyNotSynced) {
        // SELECT * returns the columns of both joined tables, with skills as "a" and my_skills as
        // "b".
        String QUERY = String.format("SELECT * FROM %1$s a INNER JOIN %2$s b ON a." + Skills.Columns._ID + "=b." + MySkills.Columns.SkillID,
                Skills.TableName, MySkills.TableName);

        String[] Selection = null;
        if (onlyNotSynced) {
            QUERY += String.format(" WHERE b.%s=?", MySkills.Columns.isSynced);
            // Binds "0", so only rows whose is_Synced is 0 are returned. The caller must close the
            // cursor.
            Selection = new String[]{String.valueOf(0)};
        }

        Cursor cursor = db.rawQuery(QUERY,Selection);

        return cursor;
    }

    // add Skill to currentUser' Skills, flagged as UnSynced
    public Long addMySkill(String skillName) {
        return addMySkill(skillName, false);
    }

    // add Skill to currentUser' Skills, flagged as Synced or UnSynced
    public long addMySkill(String skillName, boolean isSynced) {

        long SkillId;
        // Check first, if the Skill exist in >> Skills Table << then use its ID, if doesn't add it
        Skill skill = GetSkill(skillName);
        // A skill not yet known locally is first added to skills with server id 0.
        if (skill == null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(Skills.Columns.SkillName, skillName);
            contentValues.put(Skills.Columns.ServerID, 0);

            SkillId = db.insert(
                    Skills.TableName,
                    null,
                    contentValues);
        } else {
            SkillId = skill.getId();
        }

        /// insert to MySkill Table
        if (SkillId > 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MySkills.Columns.SkillID, SkillId);
            contentValues.put(MySkills.Columns.isSynced, isSynced ? 1 : 0);

            // If this conflicts with an existing my_skills row, that row and its sync flag stay
            // unchanged.
            db.insertWithOnConflict(MySkills.TableName, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
        }

        return SkillId;
    }

    // Remove the Skill from My Skills (MySkills Table)
    public void removeMySkill(int ID) {
        // Deletes by skill id, not by my_skills row id. The skill itself stays in the skills
        // table.
        db.delete(MySkills.TableName,
                MySkills.Columns.SkillID + " =?",
                new String[]{String.valueOf(ID)});
    }

    /**
     * Returns false both when the name is unknown in skills and when the skill is not linked in
     * my_skills.
     */
    public boolean isMySkillExist(String skillName) {
        boolean skillExist = false;

        Skill skill = GetSkill(skillName);
        if (skill != null) {

            Cursor cursor = db.query(
                    MySkills.TableName,  // The table to query
                    null,    // The columns to return
                    MySkills.Columns.SkillID + "=?",   // The columns for the WHERE clause
                    new String[]{String.valueOf(skill.getId())},        // The values for the WHERE clause
                    null,        // don't group the rows
                    null,        // don't filter by row groups
                    null     // The sort order
            );

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    skillExist = true;
                }

                cursor.close();
            }
        }

        return skillExist;
    }

    ///////// MySkills Methods

    ///////////////////////////////////////////////// Ratings Table

    // Returning the rating ID from Rating Table or -1 if there is no exist Rating
    public int getRatingID(long connectionID, long SkillId) {
        // Returned when no rating exists for this connection and skill pair; otherwise only the
        // first match's id is used.
        int ratingId = -1;

        Cursor cursor = db.query(
                Ratings.TableName,  // The table to query
                null,    // The columns to return
                Ratings.Columns.ConnectionID + "=? AND " + Ratings.Columns.SkillID + "=?",   // The columns for the WHERE clause
                new String[]{String.valueOf(connectionID), String.valueOf(SkillId)},        // The values for the WHERE clause
                null,        // don't group the rows
                null,        // don't filter by row groups
                null     // The sort order
        );

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                ratingId = cursor.getInt(cursor.getColumnIndex(Ratings.Columns._ID));
            }

            cursor.close();
        }

        return ratingId;
    }

    // add a new rating to Ratings Table Or update it if the Rating already exist
    public boolean addRating(long connectionID, long SkillId, RatingCard.RatingType rating, String comment) {
        boolean success = false;

        // The comment is stored encoded, and QueryUnSyncedRatings returns it in that stored form.
        comment = MyUtils.sEncodeBase64(comment);

        // Keeps at most one rating per connection and skill pair: an existing one is updated in
        // place.
        long ratingID = getRatingID(connectionID, SkillId);
        if (ratingID == -1) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(Ratings.Columns.ConnectionID, connectionID);
            contentValues.put(Ratings.Columns.SkillID, SkillId);

            contentValues.put(Ratings.Columns.ZeroHero, rating.getTypeValue());
            contentValues.put(Ratings.Columns.Comments, comment);
            // Both the insert and the update reset isSynced to 0, so every change is queued for
            // the next sync.
            contentValues.put(Ratings.Columns.isSynced, 0);

            if (db.insert(Ratings.TableName, null, contentValues) > -1)
                success = true;
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put(Ratings.Columns.ZeroHero, rating.getTypeValue());
            contentValues.put(Ratings.Columns.Comments, comment);
            contentValues.put(Ratings.Columns.isSynced, 0);

            // Success means at least one row was changed.
            if (db.update(Ratings.TableName, contentValues, Ratings.Columns._ID + "=?", new String[]{String.valueOf(ratingID)}) > 0)
                success = true;
        }
        return success;
    }

    // Remove the Rating  (Ratings Table)
    public void removeRating(int ID) {
        db.delete(Ratings.TableName,
                Ratings.Columns._ID + " =?",
                new String[]{String.valueOf(ID)});
    }

    public void UpdateSyncedRating(ArrayList<Rating> alRatings) {
        for (Rating rating : alRatings)
            UpdateSyncedRating(rating.getID());
    }

    /**
     * Marks a single rating as synced; an unknown ID updates nothing.
     */
    public void UpdateSyncedRating(int ID) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Ratings.Columns.isSynced, 1);

        db.update(Ratings.TableName, contentValues, Ratings.Columns._ID + "=?", new String[]{String.valueOf(ID)});
    }

    public ArrayList<Rating> QueryUnSyncedRatings() {
        ArrayList<Rating> alRatings = new ArrayList<>();

        Cursor cursor = db.query(
                Ratings.TableName,  // The table to query
                null,    // The columns to return
                Ratings.Columns.isSynced + "=?",   // The columns for the WHERE clause
                new String[]{String.valueOf(0)},  // The values for the WHERE clause
                null,        // don't group the rows
                null,        // don't filter by row groups
                null     // The sort order
        );

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    RatingCard.RatingType type = RatingCard.RatingType.fromInt(cursor.getInt(cursor.getColumnIndex(Ratings.Columns.ZeroHero)));
                    // Undo rows are deleted here instead of being returned, so an undone rating is
                    // removed locally and never reaches the sync list.
                    if (type == RatingCard.RatingType.Undo) {
                        removeRating(cursor.getInt(cursor.getColumnIndex(Ratings.Columns._ID)));
                    } else {
                        int ID = cursor.getInt(cursor.getColumnIndex(Ratings.Columns._ID));
                        long connectionID = cursor.getLong(cursor.getColumnIndex(Ratings.Columns.ConnectionID));
                        long SkillId = cursor.getLong(cursor.getColumnIndex(Ratings.Columns.SkillID));

                        String comment = cursor.getString(cursor.getColumnIndex(Ratings.Columns.Comments));
                        // The comment is passed on still encoded.
                        Rating rating = new Rating(ID, connectionID, SkillId, type, comment);
                        alRatings.add(rating);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return alRatings;
    }
    //////////////////////////////////////////////// END_Ratings Table

    //////////////////////////////////////////////// Timeline Table
    public long getLastEventTime() {
        // Stays 0 when the timeline is empty. With a DESC sort, the first row holds the newest
        // timestamp.
        long timestamp = 0;
        Cursor cursor = db.query(
                Timeline.TableName,  // The table to query
                new String[]{Timeline.Columns.timeStamp},    // The columns to return
                null,    // The columns for the WHERE clause
                null,  // The values for the WHERE clause
                null,        // don't group the rows
                null,        // don't filter by row groups
                Timeline.Columns.timeStamp + " DESC"     // The sort order
        );

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                timestamp = cursor.getLong(cursor.getColumnIndex(Timeline.Columns.timeStamp));
            }

            cursor.close();
        }

        return timestamp;
    }

    public void insertTimelineEvents(TimelineEvent timelineEvent) {
        ArrayList<TimelineEvent> eventsList = new ArrayList<>();
        eventsList.add(timelineEvent);

        insertTimelineEvents(eventsList);
    }

    /**
     * INSERT OR IGNORE silently skips an event that conflicts with an existing row. Data is stored
     * as JSON text and isRead as 1 or 0.
     */
    public void insertTimelineEvents(ArrayList<TimelineEvent> Events) {
        try {
            oLog.Log("insertTimelineEvents :: Timeline Events Count = " + Events.size());

            // Prepare Insert SQL
            String s = createInsert(
                    Timeline.TableName,
                    new String[]{
                            Timeline.Columns.ServerId,
                            Timeline.Columns.Type,
                            Timeline.Columns.timeStamp,
                            Timeline.Columns.data,
                            Timeline.Columns.isRead
                    }
            );

            db.beginTransaction();

            SQLiteStatement oStatement = db.compileStatement(s);
            for (TimelineEvent event : Events) {
                try {
                    oStatement.clearBindings();
                    oStatement.bindLong(1, event.getServerID());
                    // The type is stored as its enum ordinal, so the order of TimelineEventType
                    // constants must not change once rows exist.
                    oStatement.bindLong(2, event.getType().ordinal());
                    oStatement.bindLong(3, event.getTimeStamp());
                    oStatement.bindString(4, event.getData().toString());
                    oStatement.bindLong(5, event.getIsRead() ? 1 : 0);

                    oStatement.executeInsert();
                } catch (Exception ex) {
                    oLog.Log("insertTimelineEvents :: Exception inserting Event = " + event.getType());
                }
            }
            // Failed rows were only logged inside the loop, so this commits all the rows that did
            // insert.
            oStatement.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            oLog.Log("insertTimelineEvents :: Event inserted Successfuly");
        } catch (Exception ex) {
            oLog.Log("insertTimelineEvents :: Exception = " + MyUtils.getExceptionMessage(getClass(), ex));
            try {
                db.endTransaction();
            } catch (Exception e) {
                oLog.Log("insertTimelineEvents :: Exception ending transaction = " + MyUtils.getExceptionMessage(getClass(), e));
            }
        }
    }

    /**
     * Only the data column changes, and the row is matched by the local _ID rather than the server
     * id.
     */
    public void updateTimelineEventsData(TimelineEvent timelineEvent) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Timeline.Columns.data, timelineEvent.getData().toString());

        db.update(
                Timeline.TableName,  // The Table To Update.
                contentValues,       // The Values To Update.
                Timeline.Columns._ID + " =? ", // The Columns for the Where Clause.
                new String[]{
                        String.valueOf(timelineEvent.getID())
                }
        );
    }

    /**
     * The caller must close the returned cursor.
     */
    public Cursor getUnseenEvents() {
        Cursor cursor = db.query(
                Timeline.TableName,  // The table to query
                null,    // The columns to return
                Timeline.Columns.isRead + "=?",   // The columns for the WHERE clause
                new String[]{String.valueOf(0)},  // The values for the WHERE clause
                null,        // don't group the rows
                null,        // don't filter by row groups
                null     // The sort order
        );

        return cursor;
    }

    public int getUnseenEventsCount() {
        int count = 0;

        Cursor unSeenCursor = getUnseenEvents();
        if (unSeenCursor != null) {
            count = unSeenCursor.getCount();

            unSeenCursor.close();
        }

        return count;
    }

    // Get the timeline events newer than lastEventId.
    public ArrayList<TimelineEvent> queryTimelineEvents(int lastEventId) {
        TimelineEvent timelineEvent;
        ArrayList<TimelineEvent> events = new ArrayList<>();
        Cursor cursor = db.query(
                Timeline.TableName,                   // The table to query.
                null,                                 // The columns to return.
                Timeline.Columns._ID + " >?",         // The columns for the WHERE clause.
                new String[]{String.valueOf(lastEventId)},    // The values for the WHERE clause.
                null,                                 // No need to group the rows.
                null,                                 // No need to filter by row groups.
                Timeline.Columns._ID + " DESC"        // The sort order.
        );

        if ((cursor != null) && cursor.moveToFirst()) {
            do {
                timelineEvent = null;

                //////// Initialize Timeline knowing the Event Type
                TimelineEvent.TimelineEventType type = TimelineEvent.TimelineEventType.values()[cursor.getInt(cursor.getColumnIndex(Timeline.Columns.Type))];
                switch (type) {
                    case FriendRequest:
                        timelineEvent = new FriendRequestEvent();
                        break;
                    case Rate:
                        timelineEvent = new RateEvent();
                        break;
                    case SkillAdded:
                        timelineEvent = new SkillAddedEvent();
                        break;
                    default:
                        break;
                }
                ////// End Initializing Event if it's not null
                if (timelineEvent != null) {
                    timelineEvent.setID(cursor.getInt(cursor.getColumnIndex(Timeline.Columns._ID)));
                    timelineEvent.setServerID(cursor.getLong(cursor.getColumnIndex(Timeline.Columns.ServerId)));
                    timelineEvent.setType(type);
                    timelineEvent.setTimeStamp(cursor.getLong(cursor.getColumnIndex(Timeline.Columns.timeStamp)));
                    timelineEvent.setIsRead(cursor.getInt(cursor.getColumnIndex(Timeline.Columns.isRead)) != 0);

                    try {
                        timelineEvent.setData(new JSONObject(cursor.getString(cursor.getColumnIndex(Timeline.Columns.data))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // In a do-while, continue jumps to the loop condition, so moveToNext still
                        // runs and only the row with bad JSON is dropped.
                        continue;
                    }

                    events.add(timelineEvent);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();

        return events;
    }

    /**
     * Marks every unread event as read in one update.
     */
    public void clearUnreadTimelineEvents() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Timeline.Columns.isRead, 1);

        db.update(
                Timeline.TableName,  // The table to update.
                contentValues,       // The values to update.
                Timeline.Columns.isRead + " =? ", // The Columns for the where Clause.
                new String[]{
                        String.valueOf(0)
                }
        );
    }
    //////////////////////////////////////////////// END_Timeline Table

    private String createInsert(String TableName, String[] columnNames) {
        StringBuilder s = new StringBuilder();
        s.append("INSERT OR IGNORE INTO ").append(TableName).append(" (");
        for (String column : columnNames)
            s.append(column).append(" ,");

        int length = s.length();
        // Drops the trailing " ," left by the loop. Example: ("t", {"a","b"}) builds "INSERT OR
        // IGNORE INTO t (a ,b) VALUES(  ? , ?)". columnNames must not be empty, or the trimming
        // eats the opening parenthesis and the SQL is invalid.
        s.delete(length - 2, length);
        s.append(") VALUES( ");

        // One placeholder per column, so bind index i+1 matches columnNames[i].
        for (int i = 0; i < columnNames.length; ++i)
            s.append(" ? ,");

        length = s.length();
        s.delete(length - 2, length);
        s.append(")");

        return s.toString();
    }

    private String createInsertOrReplace(String TableName, String[] columnNames) {
        StringBuilder s = new StringBuilder();
        // On a conflict, REPLACE deletes the old row and inserts a new one, so columns not listed
        // here are reset and a new row id can be assigned.
        s.append("INSERT OR REPLACE INTO ").append(TableName).append(" (");
        for (String column : columnNames)
            s.append(column).append(" ,");

        int length = s.length();
        s.delete(length - 2, length);
        s.append(") VALUES( ");

        for (int i = 0; i < columnNames.length; ++i)
            s.append(" ? ,");

        length = s.length();
        s.delete(length - 2, length);
        s.append(")");

        return s.toString();
    }
}
