package uk.co.pelvafen.android.sync.platform;

/**
 * Describes one message field by the name of the history column it maps to, the kind of value it
 * holds (1 text, 2 time in milliseconds, 3 integer) and whether that column exists in HISTORY_DB.
 */
public class MapType {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_MILLIS = 2;
    public static final int TYPE_INT = 3;

    private final String key;
    private final int type;
    private final boolean dbColumn;

    /**
     * A field stored in a HISTORY_DB column.
     */
    public MapType(String key, int type) {
        this(key, type, true);
    }

    /**
     * dbColumn false marks a field with no HISTORY_DB column, such as "account".
     */
    public MapType(String key, int type, boolean dbColumn) {
        this.key = key;
        this.type = type;
        this.dbColumn = dbColumn;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public boolean isDbColumn() {
        return dbColumn;
    }
}
