// Stand-in for the unserved video transcoder library: thrown by a format strategy that cannot make an output format.
package net.ypresto.androidtranscoder.format;

public class OutputFormatUnavailableException extends RuntimeException {
    public OutputFormatUnavailableException(String message) {
        super(message);
    }
}
