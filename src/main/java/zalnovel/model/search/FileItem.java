/*
 * Search result for files; it adds nothing to SearchItem, so the type alone sets it apart.
 */
package zalnovel.model.search;

public class FileItem extends SearchItem {
}
