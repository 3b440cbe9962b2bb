/*
 * Maps TSCountry objects to and from the TSCOUNTRY SQLite table through greenDAO's AbstractDao,
 * keyed by the country's String id. The same ten columns appear in four places: the Properties
 * ordinals, the column order in createTable, the 1-based bind indexes in bindValues, and the
 * cursor offsets in readEntity. A column that is added or moved must therefore change in all four
 * together. greenDAO calls bindValues when it writes an entity and readKey or readEntity when it
 * reads rows. The key methods hand it getId directly, so no generated row id is involved.
 */
package com.bridedex.core.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TSCountryDao extends AbstractDao<TSCountry, String> {

    public static final String TABLENAME = "TSCOUNTRY";

    /**
     * Properties of entity TSCountry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, marked by the true flag. Each ordinal equals the cursor
         * offset used in readEntity and is one less than the bind index used in bindValues.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property NameEn = new Property(1, String.class, "nameEn", false, "NAME_EN");
        public final static Property NameZh = new Property(2, String.class, "nameZh", false, "NAME_ZH");
        public final static Property CountryCode = new Property(3, String.class, "countryCode", false, "COUNTRY_CODE");
        /**
         * This is the only int column. It is declared INTEGER NOT NULL and, unlike the String
         * columns, is bound and read without a null check.
         */
        public final static Property CountryPhoneCode = new Property(4, int.class, "countryPhoneCode", false, "COUNTRY_PHONE_CODE");
        public final static Property NameInternationalAbbr = new Property(5, String.class, "nameInternationalAbbr", false, "NAME_INTERNATIONAL_ABBR");
        public final static Property Language = new Property(6, String.class, "language", false, "LANGUAGE");
        public final static Property Zone = new Property(7, String.class, "zone", false, "ZONE");
        public final static Property TimeZone = new Property(8, String.class, "timeZone", false, "TIME_ZONE");
        public final static Property Word = new Property(9, String.class, "word", false, "WORD");
    }


    public TSCountryDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Both constructors only pass their arguments on to AbstractDao; this one also links the DAO
     * to a DaoSession.
     */
    public TSCountryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "TSCOUNTRY"
        // (...). Calling it on a table that already exists is then a no-op instead of an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TSCOUNTRY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME_EN\" TEXT," + // 1: nameEn
                "\"NAME_ZH\" TEXT," + // 2: nameZh
                "\"COUNTRY_CODE\" TEXT," + // 3: countryCode
                "\"COUNTRY_PHONE_CODE\" INTEGER NOT NULL ," + // 4: countryPhoneCode
                "\"NAME_INTERNATIONAL_ABBR\" TEXT," + // 5: nameInternationalAbbr
                "\"LANGUAGE\" TEXT," + // 6: Language
                "\"ZONE\" TEXT," + // 7: Zone
                "\"TIME_ZONE\" TEXT," + // 8: TimeZone
                "\"WORD\" TEXT);"); // 9: Word
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // dropTable(db, true) runs DROP TABLE IF EXISTS "TSCOUNTRY". With false, dropping a
        // missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TSCOUNTRY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TSCountry entity) {
        // Clearing first matters because a null field is simply not bound below. Without the
        // clear, a reused statement would keep the previous entity's value for that index instead
        // of binding SQL NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String nameEn = entity.getNameEn();
        if (nameEn != null) {
            stmt.bindString(2, nameEn);
        }
 
        String nameZh = entity.getNameZh();
        if (nameZh != null) {
            stmt.bindString(3, nameZh);
        }
 
        String countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindString(4, countryCode);
        }
        // countryPhoneCode is a primitive int, so it is always bound, widened to long, and always
        // satisfies the NOT NULL column.
        stmt.bindLong(5, entity.getCountryPhoneCode());
 
        String nameInternationalAbbr = entity.getNameInternationalAbbr();
        if (nameInternationalAbbr != null) {
            stmt.bindString(6, nameInternationalAbbr);
        }
 
        String Language = entity.getLanguage();
        if (Language != null) {
            stmt.bindString(7, Language);
        }
 
        String Zone = entity.getZone();
        if (Zone != null) {
            stmt.bindString(8, Zone);
        }
 
        String TimeZone = entity.getTimeZone();
        if (TimeZone != null) {
            stmt.bindString(9, TimeZone);
        }
 
        String Word = entity.getWord();
        if (Word != null) {
            stmt.bindString(10, Word);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TSCountry entity) {
        // These are the same bindings as the DatabaseStatement version above, but for the raw
        // Android statement. The two methods must stay identical column for column.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String nameEn = entity.getNameEn();
        if (nameEn != null) {
            stmt.bindString(2, nameEn);
        }
 
        String nameZh = entity.getNameZh();
        if (nameZh != null) {
            stmt.bindString(3, nameZh);
        }
 
        String countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindString(4, countryCode);
        }
        stmt.bindLong(5, entity.getCountryPhoneCode());
 
        String nameInternationalAbbr = entity.getNameInternationalAbbr();
        if (nameInternationalAbbr != null) {
            stmt.bindString(6, nameInternationalAbbr);
        }
 
        String Language = entity.getLanguage();
        if (Language != null) {
            stmt.bindString(7, Language);
        }
 
        String Zone = entity.getZone();
        if (Zone != null) {
            stmt.bindString(8, Zone);
        }
 
        String TimeZone = entity.getTimeZone();
        if (TimeZone != null) {
            stmt.bindString(9, TimeZone);
        }
 
        String Word = entity.getWord();
        if (Word != null) {
            stmt.bindString(10, Word);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and the key is the first
        // of them. A SQL NULL id becomes a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TSCountry readEntity(Cursor cursor, int offset) {
        // Each String column is checked with isNull first, so a SQL NULL becomes a Java null
        // rather than an empty value. The arguments follow the TSCountry constructor's parameter
        // order, which has to match the column order.
        TSCountry entity = new TSCountry( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nameEn
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nameZh
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // countryCode
            cursor.getInt(offset + 4), // countryPhoneCode
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nameInternationalAbbr
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Language
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // Zone
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // TimeZone
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // Word
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TSCountry entity, int offset) {
        // Refills an entity greenDAO already holds, in place and column for column like the
        // constructor call above. Every field is overwritten, including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNameEn(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNameZh(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCountryCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCountryPhoneCode(cursor.getInt(offset + 4));
        entity.setNameInternationalAbbr(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLanguage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setZone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTimeZone(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setWord(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(TSCountry entity, long rowId) {
        // The key is the String id the caller set, so rowId is not used and the key stays whatever
        // the entity carried when it was inserted.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(TSCountry entity) {
        // Tolerates null: a null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TSCountry entity) {
        // Unlike getKey, this reads entity directly, so it requires a non-null entity. An entity
        // whose id is still null counts as having no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update() on this table, matching rows by the ID column.
        return true;
    }
    
}
