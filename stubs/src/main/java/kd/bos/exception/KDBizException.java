// Stand-in for the host platform's business exception (not the real product).
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(message);
    }
}
