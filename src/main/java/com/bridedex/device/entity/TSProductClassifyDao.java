/*
 * Maps TSProductClassify to the TSPRODUCT_CLASSIFY table for greenDAO. createTable and dropTable
 * manage the schema. The two bindValues methods write an entity into a statement, and the two
 * readEntity methods build or refill an entity from a cursor row. Column 1 holds classifyName as
 * it is, and column 2 holds the sub-classify list as JSON, converted both ways by one shared
 * SubClassifiesConverter. Every key method reports that there is no key, so rows are reached
 * through queries on Properties rather than by key lookup.
 */
package com.bridedex.device.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for a table with no primary key (key type Void). The unique CLASSIFY_NAME index makes
 * insertOrReplace replace the cached row of the same classify.
 */
public class TSProductClassifyDao extends AbstractDao<TSProductClassify, Void> {

    /**
     * One converter instance serves every bind and every read this DAO performs.
     */
    private final TSProductClassify.SubClassifiesConverter subClassifiesConverter = new TSProductClassify.SubClassifiesConverter();

    public static final String TABLENAME = "TSPRODUCT_CLASSIFY";

    public TSProductClassifyDao(DaoConfig config) {
        super(config);
    }

    public TSProductClassifyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index statements skip objects that already
        // exist; with false, either one fails if its object is already present.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TSPRODUCT_CLASSIFY\" (" + //
                "\"CLASSIFY_NAME\" TEXT," + // 0: classifyName
                "\"SUB_CLASSIFIES\" TEXT);"); // 1: subClassifies
        // Under this unique index, a second row with the same classifyName conflicts, while rows
        // whose name is NULL do not, because SQLite treats NULLs in a unique index as distinct.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TSPRODUCT_CLASSIFY_CLASSIFY_NAME ON \"TSPRODUCT_CLASSIFY\"" +
                " (\"CLASSIFY_NAME\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TSPRODUCT_CLASSIFY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TSProductClassify entity) {
        // The statement is reused, and a null field skips its bind, so without clearing, the
        // previous entity's value would stay bound; after clearing, a skipped column is stored as
        // NULL.
        stmt.clearBindings();
 
        String classifyName = entity.getClassifyName();
        if (classifyName != null) {
            stmt.bindString(1, classifyName);
        }
 
        List<TSProductSubClassify> subClassifies = entity.getSubClassifies();
        if (subClassifies != null) {
            // A non-null list becomes JSON text, and an empty list becomes "[]" rather than NULL,
            // so an empty list and a missing list stay distinguishable.
            stmt.bindString(2, subClassifiesConverter.convertToDatabaseValue(subClassifies));
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for the plain Android statement type; the
     * two methods must bind the same columns at the same positions.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TSProductClassify entity) {
        stmt.clearBindings();
 
        String classifyName = entity.getClassifyName();
        if (classifyName != null) {
            stmt.bindString(1, classifyName);
        }
 
        List<TSProductSubClassify> subClassifies = entity.getSubClassifies();
        if (subClassifies != null) {
            stmt.bindString(2, subClassifiesConverter.convertToDatabaseValue(subClassifies));
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so every row reports a null key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public TSProductClassify readEntity(Cursor cursor, int offset) {
        // offset lets this entity's columns start anywhere in a wider cursor; with offset 3, the
        // name is read from column 3 and the JSON from column 4.
        TSProductClassify entity = new TSProductClassify( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // classifyName
            cursor.isNull(offset + 1) ? null : subClassifiesConverter.convertToEntityProperty(cursor.getString(offset + 1)) // subClassifies
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TSProductClassify entity, int offset) {
        // Refills an existing object in place with the same null handling as the constructor path,
        // replacing both fields.
        entity.setClassifyName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSubClassifies(cursor.isNull(offset + 1) ? null : subClassifiesConverter.convertToEntityProperty(cursor.getString(offset + 1)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(TSProductClassify entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(TSProductClassify entity) {
        // Always null, matching readKey, because the entity has no key field.
        return null;
    }

    @Override
    public boolean hasKey(TSProductClassify entity) {
        // Returning false tells greenDAO that entities of this type carry no key, so key-based
        // lookups have nothing to match against.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Properties of entity TSProductClassify.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 follow the column order used by bindValues (positions 1 and 2) and
         * readEntity (offsets +0 and +1).
         */
        public final static Property ClassifyName = new Property(0, String.class, "classifyName", false, "CLASSIFY_NAME");
        /**
         * Typed String because the column holds JSON text, not the list itself.
         */
        public final static Property SubClassifies = new Property(1, String.class, "subClassifies", false, "SUB_CLASSIFIES");
    }

}
