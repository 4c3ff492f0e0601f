/*
 * Read-only Jackson model that binds the JSON keys name and value to two strings exposed through
 * getters.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NameValuePair {

	@JsonProperty("name")
	private String name;

	@JsonProperty("value")
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
