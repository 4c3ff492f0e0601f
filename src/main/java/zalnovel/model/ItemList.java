/*
 * Generic Jackson-bound holder for an items array, readable and replaceable through its accessors.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ItemList<T> {

	@JsonProperty("items")
	private T[] items;
	
	public T[] getItems() {
		return items;
	}
	
	public void setItems( T[] newItems ) {
		items = newItems;
	}
}
