/*
 * Outcome that carries a single piece of text, fixed when the object is constructed.
 */
package zalnovel.model.result;

public class TextOutcome extends Outcome {

	private final CharSequence text;

	public TextOutcome(final CharSequence text) {
		this.text = text;
	}

	public CharSequence getText() {
		return text;
	}

}
