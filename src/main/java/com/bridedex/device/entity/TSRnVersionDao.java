/*
 * Maps TSRnVersion to the TSRN_VERSION table for greenDAO, with _id as the autoincrement key,
 * RN_VERSION_DETAIL holding the detail as JSON through RnVersionDetailConverter, and FILE_PATH
 * holding the plain path. The bindValues methods write the three columns into a statement, and the
 * readEntity methods build or refill an entity from a cursor row. After an insert, greenDAO calls
 * updateKeyAfterInsert so the entity carries its new row id. getKey and hasKey then let later
 * updates and deletes address the row by that id.
 */
package com.bridedex.device.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TSRN_VERSION". The key is the autoincremented row id, set on the entity when it
 * is inserted.
 */
public class TSRnVersionDao extends AbstractDao<TSRnVersion, Long> {

    /**
     * One converter instance serves every bind and every read this DAO performs.
     */
    private final TSRnVersion.RnVersionDetailConverter rnVersionDetailConverter = new TSRnVersion.RnVersionDetailConverter();

    public static final String TABLENAME = "TSRN_VERSION";

    /**
     * Properties of entity TSRnVersion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true argument marks this property as the primary key; ordinals follow the column
         * order in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Typed String because the column stores JSON text, not the detail object.
         */
        public final static Property RnVersionDetail = new Property(1, String.class, "rnVersionDetail", false, "RN_VERSION_DETAIL");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
    }


    public TSRnVersionDao(DaoConfig config) {
        super(config);
    }
    
    public TSRnVersionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite never reuses an id, even after a delete; each new row gets an
        // id larger than any the table has held.
        db.execSQL("CREATE TABLE " + constraint + "\"TSRN_VERSION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RN_VERSION_DETAIL\" TEXT," + // 1: rnVersionDetail
                "\"FILE_PATH\" TEXT);"); // 2: filePath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TSRN_VERSION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TSRnVersion entity) {
        // The statement is reused, so clearing keeps a previous entity's values out of the columns
        // this entity leaves null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite assigns the next id; a set id targets
            // that exact row, and a plain insert with an existing id conflicts on the primary key.
            stmt.bindLong(1, id);
        }
 
        TSRnVersion.RnVersionDetail rnVersionDetail = entity.getRnVersionDetail();
        if (rnVersionDetail != null) {
            // The detail becomes JSON text; a null detail leaves the column NULL.
            stmt.bindString(2, rnVersionDetailConverter.convertToDatabaseValue(rnVersionDetail));
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for the plain Android statement type; both
     * must bind the same positions.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TSRnVersion entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        TSRnVersion.RnVersionDetail rnVersionDetail = entity.getRnVersionDetail();
        if (rnVersionDetail != null) {
            stmt.bindString(2, rnVersionDetailConverter.convertToDatabaseValue(rnVersionDetail));
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's slice of the cursor; a NULL there
        // gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TSRnVersion readEntity(Cursor cursor, int offset) {
        // offset shifts all three reads together; with offset 2, the id comes from column 2, the
        // JSON from column 3 and the path from column 4.
        TSRnVersion entity = new TSRnVersion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : rnVersionDetailConverter.convertToEntityProperty(cursor.getString(offset + 1)), // rnVersionDetail
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // filePath
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TSRnVersion entity, int offset) {
        // Refills an existing object in place, including its id, with the same null handling as
        // the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRnVersionDetail(cursor.isNull(offset + 1) ? null : rnVersionDetailConverter.convertToEntityProperty(cursor.getString(offset + 1)));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TSRnVersion entity, long rowId) {
        // rowId is the new _id, since an INTEGER PRIMARY KEY column is SQLite's rowid; for
        // example, the first insert into an empty table gets 1. Storing it on the entity lets a
        // later update or delete find this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TSRnVersion entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TSRnVersion entity) {
        // A version fresh from the cloud has a null id, so this is false until the entity has been
        // inserted or loaded.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
