/*
 * Jackson data holder for an activity report. The annotated fields map JSON keys straight onto
 * fields, so id and datetime can be filled from JSON even though id has no setter and datetime has
 * no getter.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

public class ActivityReport {
    @JsonProperty("id")
    private long id;

    @JsonProperty("resume")
    private String resume;

    @JsonProperty("activity")
    private long activity;

    @JsonProperty("file")
    private long file;

    @JsonProperty("screens")
    private List<String> screens;

    @JsonProperty("datetime")
    private Date datetime;

    public void setResume(String resume) {
        this.resume = resume;
    }

    public long getFile() {
        return file;
    }

    public long getId() {
        return id;
    }

    public String getResume() {
        return resume;
    }

    public List<String> getScreens() {
        return screens;
    }

    public void setScreens(List<String> screens) {
        this.screens = screens;
    }

    public void setFile(long file) {
        this.file = file;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public long getActivity() {
        return activity;
    }

    public void setActivity(long activity) {
        this.activity = activity;
    }
}
