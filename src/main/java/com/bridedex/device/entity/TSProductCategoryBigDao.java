/*
 * greenDAO mapping between TSProductCategoryBig and a one-column table whose only column, ID, is
 * the text primary key. createTable and dropTable build and remove the schema. bindValues writes
 * the id into statements. readKey and the readEntity pair turn a cursor row at a given column
 * offset back into a key or an entity. getKey and hasKey tell greenDAO whether an entity has its
 * key.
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
 * DAO for table "TSPRODUCT_CATEGORY_BIG", keyed by the category's String id, so a fresh list
 * replaces the cached rows with the same ids.
 */
public class TSProductCategoryBigDao extends AbstractDao<TSProductCategoryBig, String> {

    public static final String TABLENAME = "TSPRODUCT_CATEGORY_BIG";

    /**
     * Properties of entity TSProductCategoryBig.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 matches bind index 1 and cursor offset + 0; true marks it as the primary key,
         * stored in column "ID".
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
    }


    public TSProductCategoryBigDao(DaoConfig config) {
        super(config);
    }
    
    public TSProductCategoryBigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true this becomes CREATE TABLE IF NOT EXISTS, so running it on an
        // existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TSPRODUCT_CATEGORY_BIG\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TSPRODUCT_CATEGORY_BIG\"";
        db.execSQL(sql);
    }

    /**
     * clearBindings resets the reused statement. A null id leaves parameter 1 as NULL, which the
     * NOT NULL primary key rejects.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TSProductCategoryBig entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
    }

    /**
     * Same binding for a raw SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TSProductCategoryBig entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset lets the key be read when this table's columns are not first in the cursor, e.g.
        // offset 3 reads column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public TSProductCategoryBig readEntity(Cursor cursor, int offset) {
        TSProductCategoryBig entity = new TSProductCategoryBig( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TSProductCategoryBig entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
     }
    
    /**
     * The key is the text id the entity already holds, so rowId is not used.
     */
    @Override
    protected final String updateKeyAfterInsert(TSProductCategoryBig entity, long rowId) {
        return entity.getId();
    }
    
    @Override
    public String getKey(TSProductCategoryBig entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * An entity whose id is null counts as having no key.
     */
    @Override
    public boolean hasKey(TSProductCategoryBig entity) {
        return entity.getId() != null;
    }

    /**
     * true lets greenDAO update and refresh rows in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
