/*
 * Jackson type token carrying the generic List<GroupDefault> type, used by syncGroups.
 */
package app.sync;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import zalnovel.model.GroupDefault;

class GroupListRefSync extends TypeReference<List<GroupDefault>> {
}
