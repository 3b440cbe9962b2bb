/*
 * Maps ApWifiInfo to the AP_WIFI_INFO SQLite table for greenDAO, keyed by the bssid string.
 * createTable and dropTable manage the schema. The bindValues pair writes an entity into a
 * statement, and readKey and the readEntity pair turn a cursor row back into an entity. All of
 * them use the column order 0 to 7 that Properties declares, so adding or moving a column means
 * changing every one of them together.
 */
package com.bridedex.tcp.tcp.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AP_WIFI_INFO".
 */
public class ApWifiInfoDao extends AbstractDao<ApWifiInfo, String> {

    public static final String TABLENAME = "AP_WIFI_INFO";

    /**
     * Properties of entity ApWifiInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are column index, Java type, field name, whether it is the primary key,
         * and SQL column name; only Bssid is marked as the key.
         */
        public final static Property Bssid = new Property(0, String.class, "bssid", true, "BSSID");
        public final static Property Ssid = new Property(1, String.class, "ssid", false, "SSID");
        public final static Property Rssi = new Property(2, int.class, "rssi", false, "RSSI");
        public final static Property Auth = new Property(3, String.class, "auth", false, "AUTH");
        public final static Property Frequency = new Property(4, int.class, "frequency", false, "FREQUENCY");
        public final static Property Channel = new Property(5, int.class, "channel", false, "CHANNEL");
        public final static Property Pwd = new Property(6, String.class, "pwd", false, "PWD");
        public final static Property SaveTime = new Property(7, long.class, "saveTime", false, "SAVE_TIME");
    }


    public ApWifiInfoDao(DaoConfig config) {
        super(config);
    }
    
    public ApWifiInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // where the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AP_WIFI_INFO\" (" + //
                "\"BSSID\" TEXT PRIMARY KEY NOT NULL ," + // 0: bssid
                "\"SSID\" TEXT," + // 1: ssid
                "\"RSSI\" INTEGER NOT NULL ," + // 2: rssi
                "\"AUTH\" TEXT," + // 3: auth
                "\"FREQUENCY\" INTEGER NOT NULL ," + // 4: frequency
                "\"CHANNEL\" INTEGER NOT NULL ," + // 5: channel
                "\"PWD\" TEXT," + // 6: pwd
                "\"SAVE_TIME\" INTEGER NOT NULL );"); // 7: saveTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true adds IF EXISTS, so dropping an absent table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AP_WIFI_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ApWifiInfo entity) {
        // Clearing first matters because a null field skips its bind. Without it, a reused
        // statement would keep the previous entity's value in that slot; after clearing, an
        // unbound slot is written as SQL NULL.
        stmt.clearBindings();
 
        String bssid = entity.getBssid();
        if (bssid != null) {
            // Bind indexes are 1-based, so column 0 (BSSID) binds at 1 and each later column at
            // its index plus one.
            stmt.bindString(1, bssid);
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(2, ssid);
        }
        // The int and long fields are always bound, matching their NOT NULL columns.
        stmt.bindLong(3, entity.getRssi());
 
        String auth = entity.getAuth();
        if (auth != null) {
            stmt.bindString(4, auth);
        }
        stmt.bindLong(5, entity.getFrequency());
        stmt.bindLong(6, entity.getChannel());
 
        String pwd = entity.getPwd();
        if (pwd != null) {
            stmt.bindString(7, pwd);
        }
        stmt.bindLong(8, entity.getSaveTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ApWifiInfo entity) {
        // Same binding as the DatabaseStatement version, but for a raw SQLiteStatement; the two
        // must change together.
        stmt.clearBindings();
 
        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(1, bssid);
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(2, ssid);
        }
        stmt.bindLong(3, entity.getRssi());
 
        String auth = entity.getAuth();
        if (auth != null) {
            stmt.bindString(4, auth);
        }
        stmt.bindLong(5, entity.getFrequency());
        stmt.bindLong(6, entity.getChannel());
 
        String pwd = entity.getPwd();
        if (pwd != null) {
            stmt.bindString(7, pwd);
        }
        stmt.bindLong(8, entity.getSaveTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and the key is column
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ApWifiInfo readEntity(Cursor cursor, int offset) {
        // Passes the columns to the constructor in order. A NULL text column becomes null, while
        // the NOT NULL number columns are read with no null check.
        ApWifiInfo entity = new ApWifiInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // bssid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ssid
            cursor.getInt(offset + 2), // rssi
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // auth
            cursor.getInt(offset + 4), // frequency
            cursor.getInt(offset + 5), // channel
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // pwd
            cursor.getLong(offset + 7) // saveTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ApWifiInfo entity, int offset) {
        // Refills an existing entity in place from the same columns instead of creating a new one.
        entity.setBssid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSsid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRssi(cursor.getInt(offset + 2));
        entity.setAuth(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFrequency(cursor.getInt(offset + 4));
        entity.setChannel(cursor.getInt(offset + 5));
        entity.setPwd(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSaveTime(cursor.getLong(offset + 7));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ApWifiInfo entity, long rowId) {
        // The key is the bssid the entity already holds, so the SQLite rowId is not used.
        return entity.getBssid();
    }
    
    @Override
    public String getKey(ApWifiInfo entity) {
        if(entity != null) {
            return entity.getBssid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ApWifiInfo entity) {
        // Expects a non-null entity, and returns true for any non-null bssid, even an empty one.
        return entity.getBssid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
