/*
 * Builds a JSON body pairing one user id with the activity ids from a list of view counts.
 */
package zalnovel.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import zalnovel.model.ViewCount;

public class UserActivityViews {
    @JsonProperty("userId")
    private int userId;

    @JsonProperty("activityList")
    private List<Integer> activityList;

    public UserActivityViews() {
    }

    public List<Integer> getActivityList() {
        return activityList;
    }

    public UserActivityViews(List<ViewCount> viewCounts) {
        // The user id comes only from the first entry, so the list must not be empty (an empty
        // list throws IndexOutOfBoundsException). For example, views of activities 4, 7 and 9 give
        // activityList [4, 7, 9].
        this.userId = viewCounts.get(0).getUserId();
        this.activityList = new ArrayList<>(viewCounts.size());
        for (ViewCount view: viewCounts) {
            activityList.add(Integer.valueOf(view.getActivityId()));
        }
    }
}
