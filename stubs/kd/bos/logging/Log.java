// Platform stand-in: a logger.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void error(Throwable e);
}
