// Stands in for the host platform's Log: hands each message on to slf4j.
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String format, Object... arguments) {
        logger.info(format, arguments);
    }

    public void error(String message, Throwable error) {
        logger.error(message, error);
    }
}
