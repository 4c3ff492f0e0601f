/*
 * Search result for comments; it adds nothing to SearchItem, so the type alone sets it apart.
 */
package zalnovel.model.search;

public class CommentItem extends SearchItem {
}
