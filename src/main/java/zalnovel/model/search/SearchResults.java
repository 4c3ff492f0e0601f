/*
 * Jackson model for a search response that groups results into separate lists for activities,
 * comments, files, groups and members, plus a total count. Each list is typed to its own
 * SearchItem subclass, so Jackson builds the matching object for every entry. A list stays null
 * when the JSON omits its key.
 */
package zalnovel.model.search;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SearchResults {

	@JsonProperty("activities")
	private List<ActivityItem> activities;

	@JsonProperty("comments")
	private List<CommentItem> comments;

	@JsonProperty("files")
	private List<FileItem> files;

	@JsonProperty("groups")
	private List<GroupItem> groups;

	@JsonProperty("members")
	private List<MemberItem> members;

	@JsonProperty("total")
	private int total;

	public SearchResults() {
	}

	public List<ActivityItem> getActivities() {
		return activities;
	}

	public List<CommentItem> getComments() {
		return comments;
	}

	public List<FileItem> getFiles() {
		return files;
	}

	public List<GroupItem> getGroups() {
		return groups;
	}

	public List<MemberItem> getMembers() {
		return members;
	}

}
