// Stand-in for the host platform's logging (not the real product).
package kd.bos.logging;

public interface Log {
    void info(String message);

    void info(String message, Throwable t);

    void error(String message);

    void error(Throwable t);

    void error(String message, Throwable t);
}
