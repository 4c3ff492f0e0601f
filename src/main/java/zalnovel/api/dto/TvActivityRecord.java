/*
 * Builds the body for the TV update PATCH by copying the resume, activity, screens and file fields
 * from an ActivityReport.
 */
package zalnovel.api.dto;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

import zalnovel.model.ActivityReport;

public class TvActivityRecord {

    /**
     * Not set by the constructor, so it stays null unless assigned elsewhere.
     */
    @JsonProperty("datetime")
    private Date datetime;

    @JsonProperty("resume")
    private String resume;

    @JsonProperty("activity")
    private long activity;

    @JsonProperty("screens")
    private List<String> screens;

    @JsonProperty("file")
    private long file;

    /**
     * Copies four of the record's five fields from the report; datetime is left unset.
     */
    public TvActivityRecord(@NonNull ActivityReport tvActivityReport) {
        this.resume = tvActivityReport.getResume();
        this.activity = tvActivityReport.getActivity();
        this.screens = tvActivityReport.getScreens();
        this.file = tvActivityReport.getFile();
    }

}
