/*
 * Maps TSFamilyCache to the TSFAMILY_CACHE table for greenDAO. createTable and dropTable manage
 * the schema, and DaoMaster calls them. The bindValues methods write userId and familyId to
 * parameters 1 and 2, and the readEntity methods read them back from a cursor at the given offset.
 * Every key method reports that there is no key, so a user's row is found by querying
 * Properties.UserId rather than by key lookup.
 */
package com.bridedex.home.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for a table with no primary key (key type Void). The unique USER_ID index makes
 * insertOrReplace overwrite the row of the same user.
 */
public class TSFamilyCacheDao extends AbstractDao<TSFamilyCache, Void> {

    public static final String TABLENAME = "TSFAMILY_CACHE";

    /**
     * Properties of entity TSFamilyCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 follow the column order used by bindValues and readEntity.
         */
        public final static Property UserId = new Property(0, String.class, "userId", false, "USER_ID");
        public final static Property FamilyId = new Property(1, String.class, "familyId", false, "FAMILY_ID");
    }

    public TSFamilyCacheDao(DaoConfig config) {
        super(config);
    }

    public TSFamilyCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index statements skip objects that already
        // exist; with false, either one fails if its object is already present.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TSFAMILY_CACHE\" (" + //
                "\"USER_ID\" TEXT," + // 0: userId
                "\"FAMILY_ID\" TEXT);"); // 1: familyId
        // A second row for the same userId conflicts with the first; rows with a NULL userId never
        // conflict, because SQLite treats NULLs in a unique index as distinct.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TSFAMILY_CACHE_USER_ID ON \"TSFAMILY_CACHE\"" +
                " (\"USER_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TSFAMILY_CACHE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TSFamilyCache entity) {
        // The statement is reused, so clearing keeps a previous entity's values out of a column
        // this entity leaves null.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(2, familyId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TSFamilyCache entity) {
        // Same binding as the DatabaseStatement overload, for the plain Android statement type;
        // both must bind the same positions.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(2, familyId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so every row reports a null key.
        return null;
    }    

    @Override
    public TSFamilyCache readEntity(Cursor cursor, int offset) {
        // offset lets the two columns sit anywhere in a wider cursor; with offset 4, userId comes
        // from column 4 and familyId from column 5.
        TSFamilyCache entity = new TSFamilyCache( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // familyId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TSFamilyCache entity, int offset) {
        // Refills an existing object in place with the same null handling as the constructor path.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFamilyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(TSFamilyCache entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(TSFamilyCache entity) {
        // Always null, matching readKey, because the entity has no key field.
        return null;
    }

    @Override
    public boolean hasKey(TSFamilyCache entity) {
        // Returning false tells greenDAO that entities of this type carry no key, so key-based
        // lookups have nothing to match against.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
