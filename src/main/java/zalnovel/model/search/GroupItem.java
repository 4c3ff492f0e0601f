/*
 * Search result for groups; it adds nothing to SearchItem, so the type alone sets it apart.
 */
package zalnovel.model.search;

public class GroupItem extends SearchItem {

}
