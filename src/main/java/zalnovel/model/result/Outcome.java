/*
 * Empty abstract base, so either TextOutcome or ValueOutcome can be handled as an Outcome.
 */
package zalnovel.model.result;

public abstract class Outcome {

}
