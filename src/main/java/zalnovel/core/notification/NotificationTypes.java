/*
 * Static lookup from numeric notification type ids to the notification key strings belonging to
 * each type, filled once by the static initializer when the class loads. The map is public and
 * mutable, and it holds the arrays themselves. A change to a returned array therefore changes what
 * later lookups see. Only groupKeys is also reachable directly, while the other arrays are exposed
 * only through the map.
 */
package zalnovel.core.notification;

import java.util.HashMap;
import java.util.Map;

/**
 * Notification keys grouped by notification type id
 */
public abstract class NotificationTypes {

    public static final Map<Integer, String[]> keysByType = new HashMap<>();
    private static final String[] activityKeys = new String[]{"activity_commented",
            "activity_commented_commented",
            "activity_liked_commented",
            "comment_mentioned",
            "activity_liked",
            "activity_mentioned",
            "announcement_mentioned",
            "announcement_liked",
            "announcement_commented",
            "activity_report_created",
            "activity_report_rejected",
            "activity_followed_liked",
            "activity_followed_commented",
            "announcement_followed_liked"};
    private static final String[] userFollowKeys = new String[]{"user_followed"};
    private static final String[] pollKeys = new String[]{
            "poll_group_created",
            "poll_user_created",
            "poll_announcement_created"
    };
    public static final String[] groupKeys = new String[]{
            "group_joined",
            "group_promoted",
            "group_demoted",
            "group_invite_accepted",
            "group_request_accepted",
            "group_posted",
            "group_invited",
            "group_compulsory_added",
            "announcement_post",
            "announcement_promoted",
            "announcement_demoted",
            "group_requested",
            "group_invite_denied",
            "group_request_denied"
    };

    static {
        // For example, keysByType.get(98) yields the same groupKeys array object, and an id absent
        // here yields null.
        keysByType.put(235, activityKeys);
        keysByType.put(234, userFollowKeys);
        keysByType.put(98, groupKeys);
        keysByType.put(883, pollKeys);
    }

}
