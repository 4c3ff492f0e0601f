package zalnovel.model;

import com.activeandroid.Cache;
import com.activeandroid.TableInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Base for stored models; models without a remote id report -1.
 */
public abstract class BaseModel extends Model {
    public static final String _RID = "remoteId";

    // Deletes every row of the model's table and resets its autoincrement counter.
    public static void truncate(Class<? extends Model> modelClass) {
        TableInfo tableInfo = Cache.getTableInfo(modelClass);
        if (tableInfo != null) {
            Cache.openDatabase().execSQL("delete from " + tableInfo.getTableName() + ";");
            Cache.openDatabase().execSQL("delete from sqlite_sequence where name='" + tableInfo.getTableName() + "';");
        }
    }

    // A JSON "id" is the model's remote id, never the row id.
    @JsonIgnore
    public void setId(Long id) {
        setInternalId(id);
    }

    public int getRemoteId() {
        return -1;
    }
}
