/*
 * Jackson-bound named group of Application entries. The getter returns the list reference it
 * holds, which stays null if the JSON has no applications key.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ApplicationList {

    @JsonProperty("name")
    private String name;

    @JsonProperty("applications")
    private List<Application> applications;

    public List<Application> getApplications() {
        return applications;
    }

    public String getName() {
        return name;
    }
}
