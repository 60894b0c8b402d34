package de.dorrevex.wap.common.server;

/**
 * The server did not let the player into the game.
 */
public class JoinFailedException extends Exception {

    public JoinFailedException(final String message) {
        super(message);
    }

    public JoinFailedException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
