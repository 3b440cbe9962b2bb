/*
 * Maps TSUser objects to rows of the TSUSER SQLite table through greenDAO's AbstractDao, keyed by
 * the entity's userId string. Writes go through bindValues, which binds each non-null field to a
 * 1-based statement slot. Reads go through readEntity, which takes columns from the cursor at
 * offset+0 through offset+11. The Properties ordinals, the CREATE TABLE column order, the bind
 * slots and the cursor offsets must therefore all line up. Three nested objects are stored as TEXT
 * through converter instances held by the DAO and applied in both directions.
 */
package com.bridedex.core.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TSUSER".
 */
public class TSUserDao extends AbstractDao<TSUser, String> {

    /**
     * Same name that createTable and dropTable quote in their SQL.
     */
    public static final String TABLENAME = "TSUSER";

    /**
     * Properties of entity TSUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column index relative to the cursor offset and one less than the
         * bind slot, e.g. Email has ordinal 3, is read at offset+3 and is bound at slot 4. The
         * true flag marks userId as the primary key.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property Phone = new Property(2, String.class, "phone", false, "PHONE");
        public final static Property Email = new Property(3, String.class, "email", false, "EMAIL");
        public final static Property CompanyId = new Property(4, String.class, "companyId", false, "COMPANY_ID");
        public final static Property Country = new Property(5, String.class, "country", false, "COUNTRY");
        public final static Property Province = new Property(6, String.class, "province", false, "PROVINCE");
        public final static Property Prefecture = new Property(7, String.class, "prefecture", false, "PREFECTURE");
        public final static Property City = new Property(8, String.class, "city", false, "CITY");
        /**
         * Declared as String because the column holds the converter's text, not the AppUserInfo,
         * RegistryAreaInfo or TSToken object.
         */
        public final static Property AppUserInfo = new Property(9, String.class, "appUserInfo", false, "APP_USER_INFO");
        public final static Property RegistryAreaInfo = new Property(10, String.class, "registryAreaInfo", false, "REGISTRY_AREA_INFO");
        public final static Property TsToken = new Property(11, String.class, "tsToken", false, "TS_TOKEN");
    }

    /**
     * One converter per object field, used both by bindValues and by readEntity; if a converter's
     * write and read formats disagree, a stored object will not come back intact.
     */
    private final TSUser.AppUserInfoConverter appUserInfoConverter = new TSUser.AppUserInfoConverter();
    private final TSUser.RegistryAreaInfoConverter registryAreaInfoConverter = new TSUser.RegistryAreaInfoConverter();
    private final TSUser.TokenConverter tsTokenConverter = new TSUser.TokenConverter();

    /**
     * Builds the DAO without a session.
     */
    public TSUserDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO with the session passed to AbstractDao.
     */
    public TSUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the call can be run on every schema setup without failing when the
        // table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only USER_ID is NOT NULL; every other column is nullable TEXT, which matches the null
        // checks in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"TSUSER\" (" +
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: userId
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"PHONE\" TEXT," + // 2: phone
                "\"EMAIL\" TEXT," + // 3: email
                "\"COMPANY_ID\" TEXT," + // 4: companyId
                "\"COUNTRY\" TEXT," + // 5: country
                "\"PROVINCE\" TEXT," + // 6: province
                "\"PREFECTURE\" TEXT," + // 7: prefecture
                "\"CITY\" TEXT," + // 8: city
                "\"APP_USER_INFO\" TEXT," + // 9: appUserInfo
                "\"REGISTRY_AREA_INFO\" TEXT," + // 10: registryAreaInfo
                "\"TS_TOKEN\" TEXT);"); // 11: tsToken
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping a missing table does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TSUSER\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity, with slot N holding the column at
     * ordinal N-1.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TSUser entity) {
        // Statements are reused, so old bindings are cleared first; a null field then leaves its
        // slot unbound, which SQLite reads as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            // A null userId leaves slot 1 as NULL, which the NOT NULL primary key rejects at
            // execution time.
            stmt.bindString(1, userId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(4, email);
        }
 
        String companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindString(5, companyId);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(6, country);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(7, province);
        }
 
        String prefecture = entity.getPrefecture();
        if (prefecture != null) {
            stmt.bindString(8, prefecture);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(9, city);
        }
 
        AppUserInfo appUserInfo = entity.getAppUserInfo();
        if (appUserInfo != null) {
            // The converter is called only for a non-null object, so it never receives null here.
            stmt.bindString(10, appUserInfoConverter.convertToDatabaseValue(appUserInfo));
        }
 
        RegistryAreaInfo registryAreaInfo = entity.getRegistryAreaInfo();
        if (registryAreaInfo != null) {
            stmt.bindString(11, registryAreaInfoConverter.convertToDatabaseValue(registryAreaInfo));
        }
 
        TSToken tsToken = entity.getTsToken();
        if (tsToken != null) {
            stmt.bindString(12, tsTokenConverter.convertToDatabaseValue(tsToken));
        }
    }

    /**
     * Same binding as the DatabaseStatement version, for a raw Android SQLiteStatement; both
     * methods must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TSUser entity) {
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(4, email);
        }
 
        String companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindString(5, companyId);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(6, country);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(7, province);
        }
 
        String prefecture = entity.getPrefecture();
        if (prefecture != null) {
            stmt.bindString(8, prefecture);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(9, city);
        }
 
        AppUserInfo appUserInfo = entity.getAppUserInfo();
        if (appUserInfo != null) {
            stmt.bindString(10, appUserInfoConverter.convertToDatabaseValue(appUserInfo));
        }
 
        RegistryAreaInfo registryAreaInfo = entity.getRegistryAreaInfo();
        if (registryAreaInfo != null) {
            stmt.bindString(11, registryAreaInfoConverter.convertToDatabaseValue(registryAreaInfo));
        }
 
        TSToken tsToken = entity.getTsToken();
        if (tsToken != null) {
            stmt.bindString(12, tsTokenConverter.convertToDatabaseValue(tsToken));
        }
    }

    /**
     * The key is the USER_ID column at offset+0, or null when that column is NULL.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /**
     * The offset lets the TSUSER columns start partway into a row; for a plain query on this table
     * it is 0.
     */
    @Override
    public TSUser readEntity(Cursor cursor, int offset) {
        // Argument order must match the TSUser constructor; a NULL column gives a null field
        // without calling its converter.
        TSUser entity = new TSUser(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // email
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // companyId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // country
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // province
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // prefecture
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // city
            cursor.isNull(offset + 9) ? null : appUserInfoConverter.convertToEntityProperty(cursor.getString(offset + 9)), // appUserInfo
            cursor.isNull(offset + 10) ? null : registryAreaInfoConverter.convertToEntityProperty(cursor.getString(offset + 10)), // registryAreaInfo
            cursor.isNull(offset + 11) ? null : tsTokenConverter.convertToEntityProperty(cursor.getString(offset + 11)) // tsToken
        );
        return entity;
    }
     
    /**
     * Refreshes an existing entity in place, using the same column mapping as the constructor
     * form.
     */
    @Override
    public void readEntity(Cursor cursor, TSUser entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEmail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCompanyId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCountry(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProvince(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPrefecture(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCity(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAppUserInfo(cursor.isNull(offset + 9) ? null : appUserInfoConverter.convertToEntityProperty(cursor.getString(offset + 9)));
        entity.setRegistryAreaInfo(cursor.isNull(offset + 10) ? null : registryAreaInfoConverter.convertToEntityProperty(cursor.getString(offset + 10)));
        entity.setTsToken(cursor.isNull(offset + 11) ? null : tsTokenConverter.convertToEntityProperty(cursor.getString(offset + 11)));
     }
    
    /**
     * The SQLite rowId is ignored because the key is the entity's own userId string, not a
     * generated number.
     */
    @Override
    protected final String updateKeyAfterInsert(TSUser entity, long rowId) {
        return entity.getUserId();
    }
    
    /**
     * A null entity gives a null key rather than an exception.
     */
    @Override
    public String getKey(TSUser entity) {
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    /**
     * The entity must be non-null; an entity with a null userId counts as having no key.
     */
    @Override
    public boolean hasKey(TSUser entity) {
        return entity.getUserId() != null;
    }

    /**
     * Returning true allows greenDAO to update rows of this table.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
