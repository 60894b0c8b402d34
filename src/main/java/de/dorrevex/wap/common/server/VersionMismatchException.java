package de.dorrevex.wap.common.server;

/**
 * The server's version does not fit the client's.
 */
public class VersionMismatchException extends Exception {

    public VersionMismatchException(final String message) {
        super(message);
    }
}
