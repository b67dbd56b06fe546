/*
 * Checked exception that MemoryDecoder catches around each of its encoder calls.
 */
package garlatia.handwriting.code;

public class ParseException extends Exception {

    public ParseException() {

    }

    public ParseException(String message) {
        super(message);
    }
}
