/*
 * Jackson type token for deserializing a List of Like, holding a Post reference.
 */
package zalnovel.model;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

class LikeListReference extends TypeReference<List<Like>> {
	final Post post;

	LikeListReference (final Post post) {
		super();

		this.post = post;
	}

}
