/*
 * Join row linking one stored User to one stored Network, with both columns required and indexed.
 * Deleting either referenced row removes the link through the cascade. Neither column is unique,
 * so one user can be linked to several networks.
 */
package zalnovel.model;

import android.provider.BaseColumns;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "UserNetwork", id = BaseColumns._ID)
public class UserNetwork extends Model {

    @Column(name = "user",
            notNull = true,
            onUniqueConflict = Column.ConflictAction.REPLACE,
            onDelete = Column.ForeignKeyAction.CASCADE,
            onUpdate = Column.ForeignKeyAction.NO_ACTION,
            unique = false,
            index = true)
    private User user;

    @Column(name = "network",
            notNull = true,
            onDelete = Column.ForeignKeyAction.CASCADE,
            onUpdate = Column.ForeignKeyAction.NO_ACTION,
            unique = false,
            index = true)
    private Network network;
}
