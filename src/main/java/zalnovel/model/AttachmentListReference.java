/*
 * Jackson type token for deserializing a JSON array as a List of Attachment, holding a Post
 * reference.
 */
package zalnovel.model;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

class AttachmentListReference extends TypeReference<List<Attachment>> {
	final Post post;

	AttachmentListReference (final Post post) {
		super();

		this.post = post;
	}

}
