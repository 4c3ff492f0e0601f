/*
 * Jackson type token for deserializing a List of LinkPreview, holding a Post reference.
 */
package zalnovel.model;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

class SearchItemListReference extends TypeReference<List<LinkPreview>> {

	final Post post;

	SearchItemListReference(final Post post) {
		super();
		this.post = post;
	}

}
