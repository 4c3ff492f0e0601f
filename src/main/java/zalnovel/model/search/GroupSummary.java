/*
 * Jackson model for a group's id, image and name. Jackson fills the annotated fields, and the
 * no-argument constructor lets it create instances; the values are exposed read-only through
 * getters.
 */
package zalnovel.model.search;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GroupSummary {

	@JsonProperty("id")
	private int id;

	@JsonProperty("image")
	private String image;

	@JsonProperty("name")
	private String name;

	public GroupSummary() {
	}

	public int getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

}
