/*
 * Empty common supertype of SearchItem and SectionItem, so results and section headers share one
 * type.
 */
package zalnovel.model.search;

public class SearchEntry {

}
