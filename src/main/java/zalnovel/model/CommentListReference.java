/*
 * Jackson type token for deserializing a List of Comment, holding a Post reference.
 */
package zalnovel.model;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

class CommentListReference extends TypeReference<List<Comment>> {

	final Post post;

	CommentListReference (final Post post) {
		super();

		this.post = post;
	}

}
