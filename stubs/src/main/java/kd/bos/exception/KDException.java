// Stand-in for the host platform's exception (not the real product).
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }
}
