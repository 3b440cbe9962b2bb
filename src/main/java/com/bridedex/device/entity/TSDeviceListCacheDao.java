/*
 * Maps TSDeviceListCache to the TSDEVICE_LIST_CACHE table, which has three text columns and no
 * primary key. bindValues puts entity fields into insert and update statements. readEntity
 * rebuilds entities from cursor rows, passing the LIST column through the JSON converter in both
 * directions. Because there is no key, readKey, getKey and updateKeyAfterInsert all return null
 * and hasKey returns false. A unique index on USER_ID and FAMILY_ID allows only one row per pair
 * that has no nulls.
 */
package com.bridedex.device.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bridedex.core.entity.TSDevice;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Void as the key type means entities cannot be loaded or deleted by key, only through queries.
 */
public class TSDeviceListCacheDao extends AbstractDao<TSDeviceListCache, Void> {

    /**
     * One converter per DAO instance, shared by the bind and read methods.
     */
    private final TSDeviceListCache.DeviceListCacheConverter listConverter = new TSDeviceListCache.DeviceListCacheConverter();

    public static final String TABLENAME = "TSDEVICE_LIST_CACHE";

    public TSDeviceListCacheDao(DaoConfig config) {
        super(config);
    }

    public TSDeviceListCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same clause is applied to the index, so a repeated create with ifNotExists set to
        // true leaves both the table and the index unchanged.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TSDEVICE_LIST_CACHE\" (" + //
                "\"USER_ID\" TEXT," + // 0: userId
                "\"FAMILY_ID\" TEXT," + // 1: familyId
                "\"LIST\" TEXT);"); // 2: list
        // In SQLite, an insert that repeats an existing USER_ID and FAMILY_ID pair is rejected;
        // with INSERT OR REPLACE it replaces the old row. Rows where either column is NULL never
        // conflict, because SQLite treats NULLs as distinct.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TSDEVICE_LIST_CACHE_USER_ID_DESC_FAMILY_ID_DESC ON \"TSDEVICE_LIST_CACHE\"" +
                " (\"USER_ID\" DESC,\"FAMILY_ID\" DESC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TSDEVICE_LIST_CACHE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TSDeviceListCache entity) {
        // Clearing first means a null field leaves its parameter unbound, so NULL is stored and no
        // value is left over from a previous entity bound to this reused statement.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            // Parameter indexes start at 1, and here 1 to 3 follow the column order USER_ID,
            // FAMILY_ID, LIST.
            stmt.bindString(1, userId);
        }
 
        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(2, familyId);
        }
 
        List<TSDevice> list = entity.getList();
        if (list != null) {
            // The list is stored as Gson JSON; an empty list becomes "[]", not NULL.
            stmt.bindString(3, listConverter.convertToDatabaseValue(list) );
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TSDeviceListCache entity) {
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(2, familyId);
        }
 
        List<TSDevice> list = entity.getList();
        if (list != null) {
            stmt.bindString(3, listConverter.convertToDatabaseValue(list) );
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Tables without a key have nothing to read, so every row's key is null.
        return null;    
    }    

    /** @inheritdoc */
    @Override
    public TSDeviceListCache readEntity(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor, with columns read in table
        // order: userId, familyId, list.
        TSDeviceListCache entity = new TSDeviceListCache( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // familyId
            cursor.isNull(offset + 2) ? null : listConverter.convertToEntityProperty(cursor.getString(offset + 2)) // list
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TSDeviceListCache entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFamilyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // A NULL LIST column becomes a null list; any stored text goes through Gson.
        entity.setList(cursor.isNull(offset + 2) ? null : listConverter.convertToEntityProperty(cursor.getString(offset + 2)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(TSDeviceListCache entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(TSDeviceListCache entity) {
        return null;
    }

    @Override
    public boolean hasKey(TSDeviceListCache entity) {
        // Always false, so greenDAO treats every entity as keyless and cannot update or delete it
        // by identity.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true is returned, although with no key the base update-by-key path has no key to work
        // with.
        return true;
    }
    
    /** Properties of entity TSDeviceListCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match the cursor offsets used in readEntity and the column order in
         * createTable.
         */
        public final static Property UserId = new Property(0, String.class, "userId", false, "USER_ID");
        public final static Property FamilyId = new Property(1, String.class, "familyId", false, "FAMILY_ID");
        /**
         * Declared as String because the column holds JSON text, so query conditions on it compare
         * against the serialized string, not against list contents.
         */
        public final static Property List = new Property(2, String.class, "list", false, "LIST");
    }

}
