/*
 * Search result for activities; it adds nothing to SearchItem, so the type alone sets it apart.
 */
package zalnovel.model.search;

public class ActivityItem extends SearchItem {

}
