/*
 * Outcome that carries a typed value paired with an int code; both are fixed at construction and
 * read through getters.
 */
package zalnovel.model.result;

public class ValueOutcome<T> extends Outcome {

	private final T value;

	private final int code;

	public ValueOutcome(final T value, final int code) {
		this.value = value;
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public T getValue() {
		return value;
	}

}
