/*
 * Jackson type token carrying the generic List<GroupDefault> type, used by parseGroups.
 */
package app.sync;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import zalnovel.model.GroupDefault;

class GroupListRefParse extends TypeReference<List<GroupDefault>> {
}
