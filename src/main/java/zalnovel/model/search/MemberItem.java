/*
 * Member search result that adds the email and username read from JSON to the shared SearchItem
 * fields, exposed only through getters.
 */
package zalnovel.model.search;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MemberItem extends SearchItem {

	@JsonProperty("email")
	private String email;

	@JsonProperty("username")
	private String username;

	public MemberItem() {
	}

	public String getEmail() {
		return email;
	}

	public String getUsername() {
		return username;
	}

}
