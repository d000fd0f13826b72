/*
 * Maps SubscriptionInfoEntity to the SUBSCRIPTION_INFO table for greenDAO. createTable defines 18
 * columns, and Properties names each one with its ordinal. bindValues copies an entity into a
 * prepared statement, while readKey and the two readEntity methods turn cursor rows back into keys
 * and entities. Column position is the shared contract: ordinal n is bind index n + 1 and cursor
 * column offset + n. Adding, removing or reordering a column therefore means changing createTable,
 * Properties, bindValues and both readEntity methods together.
 */
package greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class SubscriptionInfoDao extends de.greenrobot.dao.AbstractDao<SubscriptionInfoEntity, Long> {

    /**
     * Must match the table name written in createTable's SQL.
     */
    public static final String TABLENAME = "SUBSCRIPTION_INFO";

    /**
     * Properties of entity SubscriptionInfoEntity.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, entity field name, primary-key flag and
         * column name. Only Id is flagged as the key, mapped to _id. For example, PairingLimit has
         * ordinal 7, so it binds at index 8 and is read from offset + 7.
         */
        public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property XmppBoshUrl = new de.greenrobot.dao.Property(1, String.class, "xmppBoshUrl", false, "XMPP_BOSH_URL");
        public final static de.greenrobot.dao.Property XmppPassword = new de.greenrobot.dao.Property(2, String.class, "xmppPassword", false, "XMPP_PASSWORD");
        public final static de.greenrobot.dao.Property XmppDomain = new de.greenrobot.dao.Property(3, String.class, "xmppDomain", false, "XMPP_DOMAIN");
        public final static de.greenrobot.dao.Property XmppDeviceMac = new de.greenrobot.dao.Property(4, String.class, "xmppDeviceMac", false, "XMPP_DEVICE_MAC");
        public final static de.greenrobot.dao.Property XmppUser = new de.greenrobot.dao.Property(5, String.class, "xmppUser", false, "XMPP_USER");
        public final static de.greenrobot.dao.Property SubscriptionId = new de.greenrobot.dao.Property(6, String.class, "subscriptionId", false, "SUBSCRIPTION_ID");
        public final static de.greenrobot.dao.Property PairingLimit = new de.greenrobot.dao.Property(7, Integer.class, "pairingLimit", false, "PAIRING_LIMIT");
        public final static de.greenrobot.dao.Property CatchupRetentionTimeMinutes = new de.greenrobot.dao.Property(8, Integer.class, "catchupRetentionTimeMinutes", false, "CATCHUP_RETENTION_TIME_MINUTES");
        public final static de.greenrobot.dao.Property NpvrQuotaMinutes = new de.greenrobot.dao.Property(9, Integer.class, "npvrQuotaMinutes", false, "NPVR_QUOTA_MINUTES");
        public final static de.greenrobot.dao.Property NprvArchiveLimit = new de.greenrobot.dao.Property(10, Integer.class, "nprvArchiveLimit", false, "NPRV_ARCHIVE_LIMIT");
        public final static de.greenrobot.dao.Property NpvrRetentionTimeMinutes = new de.greenrobot.dao.Property(11, Integer.class, "npvrRetentionTimeMinutes", false, "NPVR_RETENTION_TIME_MINUTES");
        public final static de.greenrobot.dao.Property HouseholdId = new de.greenrobot.dao.Property(12, String.class, "householdId", false, "HOUSEHOLD_ID");
        public final static de.greenrobot.dao.Property PurchasePin = new de.greenrobot.dao.Property(13, String.class, "purchasePin", false, "PURCHASE_PIN");
        public final static de.greenrobot.dao.Property PurchaseLimit = new de.greenrobot.dao.Property(14, Integer.class, "purchaseLimit", false, "PURCHASE_LIMIT");
        public final static de.greenrobot.dao.Property AgeRating = new de.greenrobot.dao.Property(15, Integer.class, "ageRating", false, "AGE_RATING");
        public final static de.greenrobot.dao.Property AdultPin = new de.greenrobot.dao.Property(16, String.class, "adultPin", false, "ADULT_PIN");
        /**
         * Declared Boolean but stored in an INTEGER column; bindValues and readEntity convert
         * between the two.
         */
        public final static de.greenrobot.dao.Property IsArubaBoxClient = new de.greenrobot.dao.Property(17, Boolean.class, "isArubaBoxClient", false, "IS_ARUBA_BOX_CLIENT");
    }


    /**
     * Built by DaoSession with that session's own scoped clone of the config.
     */
    public SubscriptionInfoDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Adds IF NOT EXISTS only when ifNotExists is true. DaoMaster's onCreate passes false, so
        // a call on an existing table there fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is an INTEGER PRIMARY KEY, which in SQLite is an alias for the rowid. An insert with
        // _id left NULL therefore lets SQLite pick the key, and the row id the insert returns
        // equals the stored _id.
        db.execSQL("CREATE TABLE " + constraint + "\"SUBSCRIPTION_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"XMPP_BOSH_URL\" TEXT," + // 1: xmppBoshUrl
                "\"XMPP_PASSWORD\" TEXT," + // 2: xmppPassword
                "\"XMPP_DOMAIN\" TEXT," + // 3: xmppDomain
                "\"XMPP_DEVICE_MAC\" TEXT," + // 4: xmppDeviceMac
                "\"XMPP_USER\" TEXT," + // 5: xmppUser
                "\"SUBSCRIPTION_ID\" TEXT," + // 6: subscriptionId
                "\"PAIRING_LIMIT\" INTEGER," + // 7: pairingLimit
                "\"CATCHUP_RETENTION_TIME_MINUTES\" INTEGER," + // 8: catchupRetentionTimeMinutes
                "\"NPVR_QUOTA_MINUTES\" INTEGER," + // 9: npvrQuotaMinutes
                "\"NPRV_ARCHIVE_LIMIT\" INTEGER," + // 10: nprvArchiveLimit
                "\"NPVR_RETENTION_TIME_MINUTES\" INTEGER," + // 11: npvrRetentionTimeMinutes
                "\"HOUSEHOLD_ID\" TEXT," + // 12: householdId
                "\"PURCHASE_PIN\" TEXT," + // 13: purchasePin
                "\"PURCHASE_LIMIT\" INTEGER," + // 14: purchaseLimit
                "\"AGE_RATING\" INTEGER," + // 15: ageRating
                "\"ADULT_PIN\" TEXT," + // 16: adultPin
                "\"IS_ARUBA_BOX_CLIENT\" INTEGER);"); // 17: isArubaBoxClient
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SubscriptionInfoEntity entity) {
        // A prepared statement keeps its bindings between executions. Clearing them first means a
        // null field goes in as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so the row gets NULL in _id and SQLite assigns the next row
        // id; updateKeyAfterInsert then copies that id back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String xmppBoshUrl = entity.getXmppBoshUrl();
        if (xmppBoshUrl != null) {
            // Index 2 is ordinal 1 plus one, because SQLite bind parameters count from 1. Every
            // later field follows the same rule, up to isArubaBoxClient at 18.
            stmt.bindString(2, xmppBoshUrl);
        }
 
        String xmppPassword = entity.getXmppPassword();
        if (xmppPassword != null) {
            stmt.bindString(3, xmppPassword);
        }
 
        String xmppDomain = entity.getXmppDomain();
        if (xmppDomain != null) {
            stmt.bindString(4, xmppDomain);
        }
 
        String xmppDeviceMac = entity.getXmppDeviceMac();
        if (xmppDeviceMac != null) {
            stmt.bindString(5, xmppDeviceMac);
        }
 
        String xmppUser = entity.getXmppUser();
        if (xmppUser != null) {
            stmt.bindString(6, xmppUser);
        }
 
        String subscriptionId = entity.getSubscriptionId();
        if (subscriptionId != null) {
            stmt.bindString(7, subscriptionId);
        }
 
        Integer pairingLimit = entity.getPairingLimit();
        if (pairingLimit != null) {
            // Integer values widen to long through bindLong without loss, and readEntity reads
            // them back with getInt.
            stmt.bindLong(8, pairingLimit);
        }
 
        Integer catchupRetentionTimeMinutes = entity.getCatchupRetentionTimeMinutes();
        if (catchupRetentionTimeMinutes != null) {
            stmt.bindLong(9, catchupRetentionTimeMinutes);
        }
 
        Integer npvrQuotaMinutes = entity.getNpvrQuotaMinutes();
        if (npvrQuotaMinutes != null) {
            stmt.bindLong(10, npvrQuotaMinutes);
        }
 
        Integer nprvArchiveLimit = entity.getNprvArchiveLimit();
        if (nprvArchiveLimit != null) {
            stmt.bindLong(11, nprvArchiveLimit);
        }
 
        Integer npvrRetentionTimeMinutes = entity.getNpvrRetentionTimeMinutes();
        if (npvrRetentionTimeMinutes != null) {
            stmt.bindLong(12, npvrRetentionTimeMinutes);
        }
 
        String householdId = entity.getHouseholdId();
        if (householdId != null) {
            stmt.bindString(13, householdId);
        }
 
        String purchasePin = entity.getPurchasePin();
        if (purchasePin != null) {
            stmt.bindString(14, purchasePin);
        }
 
        Integer purchaseLimit = entity.getPurchaseLimit();
        if (purchaseLimit != null) {
            stmt.bindLong(15, purchaseLimit);
        }
 
        Integer ageRating = entity.getAgeRating();
        if (ageRating != null) {
            stmt.bindLong(16, ageRating);
        }
 
        String adultPin = entity.getAdultPin();
        if (adultPin != null) {
            stmt.bindString(17, adultPin);
        }
 
        Boolean isArubaBoxClient = entity.getIsArubaBoxClient();
        if (isArubaBoxClient != null) {
            // Stored as 1 for true and 0 for false. A null leaves the column NULL, which
            // readEntity maps back to null rather than false.
            stmt.bindLong(18, isArubaBoxClient ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this table's columns in the row; a NULL _id reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SubscriptionInfoEntity readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor row, so with offset 4,
        // pairingLimit (ordinal 7) is read from column 11. The arguments map positionally onto the
        // constructor's parameters, which makes their order part of the column contract.
        SubscriptionInfoEntity entity = new SubscriptionInfoEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // xmppBoshUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // xmppPassword
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // xmppDomain
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // xmppDeviceMac
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // xmppUser
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // subscriptionId
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // pairingLimit
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // catchupRetentionTimeMinutes
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // npvrQuotaMinutes
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // nprvArchiveLimit
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // npvrRetentionTimeMinutes
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // householdId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // purchasePin
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // purchaseLimit
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // ageRating
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // adultPin
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0 // isArubaBoxClient
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SubscriptionInfoEntity entity, int offset) {
        // Fills an existing instance instead of allocating one, and overwrites every field.
        // Wherever a column is NULL the field is set to null, so nothing from the entity's earlier
        // state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setXmppBoshUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setXmppPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setXmppDomain(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setXmppDeviceMac(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setXmppUser(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSubscriptionId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPairingLimit(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setCatchupRetentionTimeMinutes(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setNpvrQuotaMinutes(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setNprvArchiveLimit(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setNpvrRetentionTimeMinutes(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setHouseholdId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPurchasePin(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPurchaseLimit(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setAgeRating(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setAdultPin(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // Any non-zero stored value reads as true, so 2 becomes true; only 0 reads as false.
        entity.setIsArubaBoxClient(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
     }
    
    @Override
    protected Long updateKeyAfterInsert(SubscriptionInfoEntity entity, long rowId) {
        // The insert's row id becomes the entity's id. Because _id aliases the rowid, this equals
        // the stored key: an entity inserted with a null id that lands in row 12 gets id 12.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SubscriptionInfoEntity entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
}
