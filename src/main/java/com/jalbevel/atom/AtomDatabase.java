/*
 * Keeps the SDK's reward bookkeeping in a local SQLite database with two tables. atom_reward
 * tracks each ad join through its states (0 joined, 1 installed, 2 run). reward_item tracks reward
 * sequences and whether each was acknowledged. A single AtomDatabase instance wraps one
 * SQLiteOpenHelper and keeps a readable and a writable handle from it. Rows enter atom_reward
 * through insertRewardAppInfo, move forward through updateInstalledTime and updateRunningTime, are
 * picked up by selectAppSatisfyReward or selectRewardAppForRunCheck, and leave through deleteAjc.
 * DatabaseHelper creates the schema and migrates the version 1 table.
 */
package com.jalbevel.atom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

class AtomDatabase {
    private static final String TAG = "com.jalbevel.atom.AtomDatabase.class";
    /**
     * Process-wide instance, created lazily by the first getInstance call.
     */
    private static AtomDatabase instance;
    private final SQLiteDatabase readDb;
    private final SQLiteDatabase writeDb;
    private SQLiteOpenHelper helper;
    /**
     * Columns read from reward_item. The readers look each one up by name, so the order here does
     * not matter.
     */
    private final static String[] rewardItemColumns = {
        DatabaseHelper.COLUMN_ID,
        DatabaseHelper.COLUMN_REWARD_ID,
        DatabaseHelper.COLUMN_REWARD_SEQUENCE,
        DatabaseHelper.COLUMN_REWARD_ACK
    };

    /**
     * Every column that cursorToAdJoin reads must be listed here, because it resolves each by name
     * and a missing one gets index -1.
     */
    private final static String[] rewardAppColumns = { // 컬럼 추가시 아래와 같이 추가해 준다.
        DatabaseHelper.COLUMN_ID,
        DatabaseHelper.COLUMN_PACKAGE_NAME, // install app
        DatabaseHelper.COLUMN_INSTALLED_TIME,   //install time
        DatabaseHelper.COLUMN_RUN_TIME,         //run time
        DatabaseHelper.COLUMN_REWARD_ID,                // reward id
        DatabaseHelper.COLUMN_REWARD_APP_TYPE,          // reward app type
        DatabaseHelper.COLUMN_REWARD_APP_STATE,          // reward app status
        DatabaseHelper.COLUMN_AD_JOIN_TIME
    };

    /**
     * Both handles are opened eagerly, so building the instance creates or upgrades the database
     * file on the calling thread.
     */
    private AtomDatabase(SQLiteOpenHelper helper) {
        Logger.debug(TAG, "AtomDatabase instance is created");
        this.helper = helper;
        this.readDb = this.helper.getReadableDatabase();
        this.writeDb = this.helper.getWritableDatabase();
    }

    /**
     * Synchronized so concurrent first calls build only one instance. The helper passed on the
     * first call is kept, and any helper passed later is ignored.
     */
    public synchronized static AtomDatabase getInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new AtomDatabase(helper);
        }
        return instance;
    }

    /**
     * Maps the cursor's current row to a RewardApp. The cursor must be positioned on a row and
     * must carry all of rewardAppColumns.
     */
    private RewardApp cursorToAdJoin(Cursor cursor) {
        RewardApp rewardApp = new RewardApp();
        rewardApp.setId(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.COLUMN_ID)));
        rewardApp.setPackageName(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_PACKAGE_NAME)));
        rewardApp.setInstalledTime(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.COLUMN_INSTALLED_TIME)));
        rewardApp.setRunTime(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.COLUMN_RUN_TIME)));
        rewardApp.setRewardId(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_REWARD_ID)));
        rewardApp.setRewardAppType(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_REWARD_APP_TYPE)));
        rewardApp.setRewardAppState(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_REWARD_APP_STATE)));
        rewardApp.setAdJoinTime(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.COLUMN_AD_JOIN_TIME)));

        Logger.debug("cursor", rewardApp.describe());
        return rewardApp;
	}

    /**
     * db Close시키 함수.
     */
    public void close() {
        // Delegates to SQLiteOpenHelper.close, which closes the database the helper has open.
        Logger.debug(TAG, "close() method is called.");
        helper.close();
    }

    /**
     *  광고 참여 상태(0)인 패키지의 설치 시간을 기록하고 설치 상태(1)로 바꾼다.
     */
    public int updateInstalledTime(String packageName, long installedTime) {
        Logger.debug(TAG, "updateInstalledTime() is called. package name is "+packageName);
        ContentValues values = new ContentValues();

        values.put(DatabaseHelper.COLUMN_REWARD_APP_STATE, 1);
        values.put(DatabaseHelper.COLUMN_INSTALLED_TIME, installedTime);

        // Only rows still in state 0 match. A second install broadcast for the same package
        // therefore leaves the first installed time untouched and returns 0. Every joined row for
        // that package moves to state 1 together.
        String[] whereArgs = new String[2];
        whereArgs[0] = packageName;
        whereArgs[1] = String.valueOf(0);

        int numberOfRowsAffected = writeDb.update(
                DatabaseHelper.TABLE_ATOM_REWARD,
                values,
                DatabaseHelper.COLUMN_PACKAGE_NAME+" = ? AND "+ DatabaseHelper.COLUMN_REWARD_APP_STATE+" = ? ",
                whereArgs);

        Logger.info(TAG, "updateInstalledTime() The number of rows affected : "+numberOfRowsAffected);

        return numberOfRowsAffected;
    }

    /**
     * 리워드 정보를 테이블에 넣어준다
     */
    public void insertRewardAppInfo(RewardApp rewardApp) {
        Logger.debug(TAG, "insertRewardAppInfo() method is called.");
        ContentValues values = new ContentValues();

        //<REWARD_APP_TYPE> 0 : install, 1 : running

        // 0 : package name
        values.put(DatabaseHelper.COLUMN_PACKAGE_NAME,        rewardApp.getPackageName());
        // 1 : reward id
        values.put(DatabaseHelper.COLUMN_REWARD_ID,           rewardApp.getRewardId());
        // 2 : reward app type. 0 : install, 1 : run
        values.put(DatabaseHelper.COLUMN_REWARD_APP_TYPE,     rewardApp.getRewardAppType());
        // 3 : ad join insert time
        values.put(DatabaseHelper.COLUMN_AD_JOIN_TIME,        rewardApp.getAdJoinTime());

        // reward_id is UNIQUE, so CONFLICT_REPLACE deletes any existing row with the same reward
        // id and inserts a fresh one. The fresh row's installed time, run time and state fall back
        // to the table defaults -1, -1 and 0, which restarts that reward. The returned long is the
        // new row id, or -1 on error.
        long numberOfRowsAffected =
                writeDb.insertWithOnConflict(DatabaseHelper.TABLE_ATOM_REWARD,
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_REPLACE);

        Logger.info(TAG, "insertRewardAppInfo() The number of rows affected:"+numberOfRowsAffected);
    }


    /**
     * Plain insert with ack 0. Because reward_id is UNIQUE, a second item with the same reward id
     * is not stored, and insert returns -1 instead of throwing.
     */
    public void insertRewardItem(RewardItem rewardItem) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_REWARD_ID, rewardItem.getRewardId());
        values.put(DatabaseHelper.COLUMN_REWARD_SEQUENCE, rewardItem.getRewardSequence());
        values.put(DatabaseHelper.COLUMN_REWARD_ACK, 0);

        writeDb.insert(DatabaseHelper.TABLE_REWARD_ITEM, null, values);
    }

    /**
     * 리워드 아이디에 해당하는 행을 삭제한다.
     */
    public void deleteAjc(String rewardId) {
        Logger.debug(TAG, "deleteAJC() is called. reward id is "+rewardId);

        // Removes the reward's atom_reward row only; any reward_item row with the same id stays.
        int numberOfRowsAffected =  writeDb.delete(DatabaseHelper.TABLE_ATOM_REWARD,
                DatabaseHelper.COLUMN_REWARD_ID+"=?",
                new String[] {rewardId});
        Logger.info(TAG, "deleteAJC() The number of rows affected:"+numberOfRowsAffected);
    }

    /**
     * Returns null when no row matches, and at most one can match because reward_id is UNIQUE in
     * reward_item. The constructor receives the stored reward id, ack and sequence, with null for
     * its other two arguments.
     */
    public RewardItem selectRewardItem(String rewardId) {
        RewardItem rewardItem = null;
        String selection = DatabaseHelper.COLUMN_REWARD_ID + "=? ";

        String[] selectionArgs = {rewardId};

        Cursor cursor = readDb.query(DatabaseHelper.TABLE_REWARD_ITEM,
                rewardItemColumns,
                selection,
                selectionArgs,
                null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            rewardItem = new RewardItem(
                    cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_REWARD_ID)),
                    null,
                    cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_REWARD_ACK)),
                    cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_REWARD_SEQUENCE)),
                    null);
        }

        if (cursor != null) {
            cursor.close();
        }

        return rewardItem;
    }

	/**
	 * 다음 중 하나를 만족하는 데이터를 검색해서 RewardApp 리스트를 반환한다.
	 * 1. COLUMN_REWARD_APP_TYPE 이 0(install) 이고 COLUMN_REWARD_APP_STATE 이 1(install)
	 * 2. COLUMN_REWARD_APP_TYPE 이 1(run) 이고 COLUMN_REWARD_APP_STATE 이 2(run)
	 * @return List<RewardApp>
	 */
    public List<RewardApp> selectAppSatisfyReward() {
        // The type/state filter runs in Java rather than in the query, so every atom_reward row is
        // read. The result keeps the ascending installed-time order.
        Logger.debug(TAG, "selectAppSatisfyReward() is called.");

        Cursor cursor = readDb.query(DatabaseHelper.TABLE_ATOM_REWARD,
                rewardAppColumns,
                null,
                null,
                null,
                null,
                DatabaseHelper.COLUMN_INSTALLED_TIME + " ASC",  // 오름차순 sort
                null
        );

        List<RewardApp> ret = new ArrayList<>();
        int totalRows = 0;
        if (cursor != null) {
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();

            RewardApp app;
            while (!cursor.isAfterLast()) {
                ++totalRows;
                app = cursorToAdJoin(cursor);
                // Example: a row with type 0 and state 1 is returned. A row with type 1 and state
                // 1 is held back until updateRunningTime moves it to state 2.
                if (app.getRewardAppType() == 0) {
                    if (app.getRewardAppState() == 1) {
                        ret.add(app);
                    }
                } else if (app.getRewardAppType() == 1) {
                    if (app.getRewardAppState() == 2) {
                        ret.add(app);
                    }
                }

                cursor.moveToNext();
            }

            cursor.close();
        }

        Logger.info(TAG, "selectAppSatisfyReward() totalRows: " + totalRows + ", satisfy reward rows: " + ret.size());
        return ret;
    }

	 /**
	  * COLUMN_REWARD_ID 값으로 조회 된 특정 레코드의 REWARD_SEQUENCE 값을 업데이트하고 REWARD_ACK 를 0 으로 되돌린다.
	  * @param rewardItem
	  */
	 public void updateRewardItem(RewardItem rewardItem) {
		// If no row has this reward id, nothing changes; this method never inserts.
		ContentValues values = new ContentValues();

		values.put(DatabaseHelper.COLUMN_REWARD_SEQUENCE, rewardItem.getRewardSequence());
		values.put(DatabaseHelper.COLUMN_REWARD_ACK, 0);
		
		String[] whereArgs = new String[1];
		whereArgs[0] = rewardItem.getRewardId();
		
		writeDb.update(
										  DatabaseHelper.TABLE_REWARD_ITEM,
										  values,
										  DatabaseHelper.COLUMN_REWARD_ID+" = ? ",
										  whereArgs);
		
	}

    /**
     * Only run-type rows (type 1) not yet in state 2 are touched, so the first recorded run time
     * is kept. A type 1 row still in state 0 also jumps straight to state 2.
     */
    public void updateRunningTime(String packageName, long runTime) {
        Logger.debug(TAG, "updateRunningTime() is called. package name is "+packageName);
        ContentValues values = new ContentValues();

        //<REWARD_APP_STATE> 0 : initial, 1 : install, 2 : run
        values.put(DatabaseHelper.COLUMN_REWARD_APP_STATE, 2);
        values.put(DatabaseHelper.COLUMN_RUN_TIME, runTime);

        String[] whereArgs = new String[3];
        whereArgs[0] = packageName;
        whereArgs[1] = String.valueOf(1);
        whereArgs[2] = String.valueOf(2);

        int numberOfRowsAffected = writeDb.update(
                DatabaseHelper.TABLE_ATOM_REWARD,
                values,
                DatabaseHelper.COLUMN_PACKAGE_NAME +" = ? AND "+ DatabaseHelper.COLUMN_REWARD_APP_TYPE+" = ? AND "+ DatabaseHelper.COLUMN_REWARD_APP_STATE+" != ?",
                whereArgs);

        Logger.info(TAG, "updateRunningTime() The number of rows affected : "+numberOfRowsAffected);
    }

    /**
     * Lists run-type rows still waiting for a run, oldest ad join first. These are the same rows
     * that updateRunningTime would change for their package.
     */
    public List<RewardApp> selectRewardAppForRunCheck() {
        Logger.debug(TAG, "selectRewardAppForRunCheck() is called.");
        String selection = DatabaseHelper.COLUMN_REWARD_APP_TYPE + "=? AND " + DatabaseHelper.COLUMN_REWARD_APP_STATE + "!=?";

        String [] selectionArgs = new String[2];
        selectionArgs[0] = String.valueOf(1);
        selectionArgs[1] = String.valueOf(2);

        Cursor cursor = readDb.query(DatabaseHelper.TABLE_ATOM_REWARD,
                rewardAppColumns,                           // columns
                selection,                                 // columns for the WHERE clause
                selectionArgs,                              // values for the WHERE clause
                null,                             // don't group the rows
                null,                              // don't filter by row groups
                DatabaseHelper.COLUMN_AD_JOIN_TIME +" ASC",
                null
        );

        List<RewardApp> ret = new ArrayList<>();

        if (cursor != null) {
            cursor.moveToFirst();

            RewardApp reward;
            while (!cursor.isAfterLast()) {
                reward = cursorToAdJoin(cursor);

                ret.add(reward);

                cursor.moveToNext();
            }

            cursor.close();
        } else {
            Logger.info(TAG, "Cursor is null.");
        }

        Logger.info(TAG, "selectRewardAppForRunCheck() : rows : "+ ret.size());

        return ret;
    }

    /**
     * Marks the reward_item row as acknowledged (1). selectUnackedRewardIds then stops returning
     * it until updateRewardItem resets ack to 0.
     */
    public void setRewardAcked(String rewardId) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_REWARD_ACK, 1);

        String[] whereArgs = new String[1];
        whereArgs[0] = rewardId;

        writeDb.update(DatabaseHelper.TABLE_REWARD_ITEM, values, DatabaseHelper.COLUMN_REWARD_ID + " = ? ", whereArgs);
    }

    /**
     * Returns the reward ids of all items with ack 0. No ORDER BY is given, so the order is
     * whatever SQLite returns.
     */
    public List<String> selectUnackedRewardIds() {
        List<String> rewardIds = new ArrayList<>();
        String selection = DatabaseHelper.COLUMN_REWARD_ACK + "= ?";
        String[] selectionArgs = { String.valueOf(0)};

        Cursor cursor = readDb.query(DatabaseHelper.TABLE_REWARD_ITEM, rewardItemColumns, selection, selectionArgs, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                rewardIds.add(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_REWARD_ID)));

                cursor.moveToNext();
            }

            cursor.close();
        } else {
            Logger.info(TAG, "Cursor is null.");
        }

        Logger.info(TAG, "selectRewardAppForRunCheck() : rows : " + rewardIds.size());

        return rewardIds;
    }

    /**
     * Owns the schema: onCreate builds both tables, and onUpgrade migrates the version 1 reward
     * table into them.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Raising this number makes onUpgrade run on existing installs, and each new step needs
         * its own case there.
         */
        private static final int DATABASE_VERSION = 2;
        private static final String DATABASE_NAME = "atom.db";
        private static final String TABLE_ATOM_REWARD = "atom_reward";
        private static final String TABLE_REWARD_ITEM = "reward_item";
        private static DatabaseHelper instance;

        public static final String COLUMN_ID = "_id";

        // ===========rewardItem table ===========
        public static final String COLUMN_REWARD_ACK	= "reward_ack";

        // =========== reward attributes ===========

        public static final String COLUMN_PACKAGE_NAME     = "package_name";
        public static final String COLUMN_INSTALLED_TIME   = "installed_time";
        public static final String COLUMN_RUN_TIME         = "run_time";
        public static final String COLUMN_REWARD_ID        = "reward_id";
        public static final String COLUMN_REWARD_APP_TYPE  = "reward_app_type";
        public static final String COLUMN_REWARD_APP_STATE = "reward_app_state";
        public static final String COLUMN_AD_JOIN_TIME     = "ad_join_time";
        public static final String COLUMN_REWARD_SEQUENCE  = "reward_sequence";


        private DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            Logger.debug(TAG, "DatabaseHelper instance is created.");
        }

        /**
         * The first context passed is the one the helper is built with; later contexts are
         * ignored.
         */
        static DatabaseHelper getInstance(Context context) {
            if (instance == null) {
                instance = new DatabaseHelper(context);
            }

            return instance;
        }

        /**
         * Moves rows from the version 1 table reward into atom_reward. pkgName becomes
         * package_name, the old _id becomes reward_id and state carries over. Run time is set to
         * -1, type to 0 (install) and ad join time to the migration time. On any error both new
         * tables are dropped and recreated empty, so the copied rows are discarded.
         */
        private void upgradeFromV1(SQLiteDatabase db) {
            Logger.error(TAG, "Database upgrade from 1 to 2");
            final String COLUMN_PKG_NAME = "pkgName";
            final String TABLE_REWARD = "reward";
            final String COLUMN_JOIN_ID = "_id";
            final String COLUMN_STATE = "state";
            try {
                createTables(db);
                Logger.error(TAG, "Database is migrating...");
                String sql = "INSERT INTO " + TABLE_ATOM_REWARD + " "
                        + "  ( "
                        + "   " + COLUMN_PACKAGE_NAME
                        + "   , " + COLUMN_INSTALLED_TIME
                        + "   , " + COLUMN_RUN_TIME
                        + "   , " + COLUMN_REWARD_ID
                        + "   , " + COLUMN_REWARD_APP_TYPE
                        + "   , " + COLUMN_REWARD_APP_STATE
                        + "   , " + COLUMN_AD_JOIN_TIME
                        + "   ) "
                        + "  SELECT "
                        + "    " + COLUMN_PKG_NAME + " /* mapping to " + COLUMN_PACKAGE_NAME + " */"
                        + "   , " + COLUMN_INSTALLED_TIME + " /* mapping to " + COLUMN_INSTALLED_TIME + "*/"
                        + "   , -1 /* " + COLUMN_RUN_TIME + " */"
                        + "   , " + COLUMN_JOIN_ID + " /* mapping to " + COLUMN_REWARD_ID + " */"
                        + "   , 0 /* " + COLUMN_REWARD_APP_TYPE + " 0 is install */"
                        + "   , " + COLUMN_STATE + " /* mapping to " + COLUMN_REWARD_APP_STATE + " */"
                        + "   , ? /* " + COLUMN_AD_JOIN_TIME + " */"
                        + "  FROM "
                        + "    " + TABLE_REWARD
                        + "  ";
                // The single ? in the SELECT list is bound to the current time, so every migrated
                // row gets the same ad join time.
                db.execSQL(sql, new Object[]{ System.currentTimeMillis() });

                // Runs only after the copy succeeds, so a failed copy never drops the old table.
                db.execSQL("DROP TABLE " + TABLE_REWARD);

                Logger.error(TAG, "Old database(version 1) was dropped.");
            } catch (Exception e) {
                Logger.info(TAG, e.toString(), e);
                // SQLite table names are case-insensitive, so this drops atom_reward. Dropping
                // both tables before createTables avoids a "table already exists" failure when
                // createTables had already succeeded above.
                db.execSQL("DROP TABLE IF EXISTS ATOM_REWARD");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_REWARD_ITEM);
                createTables(db);
            }
        }

        /**
         * reward_id is UNIQUE in both tables, which the replacement in insertRewardAppInfo relies
         * on. Times default to -1, and state and ack default to 0, until they are set.
         */
        private void createTables(SQLiteDatabase db) {
            Logger.debug(TAG, "createTable() method is called.");
            String CREATE_REWARD_TABLE = "CREATE TABLE "
                    + TABLE_ATOM_REWARD + "(" +
                    "_id INTEGER PRIMARY KEY " +
                    "," + COLUMN_PACKAGE_NAME + " TEXT NOT NULL " +
                    "," + COLUMN_INSTALLED_TIME + " INTEGER DEFAULT -1 " +
                    "," + COLUMN_RUN_TIME + " INTEGER DEFAULT -1 " +
                    "," + COLUMN_REWARD_ID + " TEXT NOT NULL UNIQUE" +
                    "," + COLUMN_REWARD_APP_TYPE + " INTEGER NOT NULL " +
                    "," + COLUMN_REWARD_APP_STATE + " INTEGER DEFAULT 0 " +
                    "," + COLUMN_AD_JOIN_TIME + " INTEGER NOT NULL" +
                    ")";


            // create reward item table
            String CREATE_REWARD_ITEM_TABLE = "CREATE TABLE " + TABLE_REWARD_ITEM
                    + " ( "
                    + " " + DatabaseHelper.COLUMN_ID + "  INTEGER PRIMARY KEY"
                    + ", " + DatabaseHelper.COLUMN_REWARD_ID + " TEXT NOT NULL UNIQUE"
                    + ", " + DatabaseHelper.COLUMN_REWARD_SEQUENCE + " INTEGER DEFAULT 0"
                    + ", " + DatabaseHelper.COLUMN_REWARD_ACK + " INTEGER DEFAULT 0 "
                    + " )";

            db.execSQL(CREATE_REWARD_TABLE);
            db.execSQL(CREATE_REWARD_ITEM_TABLE);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.debug(TAG, "onCreate() method is called.");
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.debug(TAG, "onUpgrade() method is called.");

            // Applies each step from oldVersion up to newVersion - 1 in order. For 1 to 2, i is 1
            // once and upgradeFromV1 runs. Versions without a case are passed over.
            int i = oldVersion;
            while (i < newVersion) {
                switch (i) {
                    case 1:
                        upgradeFromV1(db);
                        break;
                }

                i++;
            }
        }
    }
}
