/*
 * Contract for a client's link to a game server: connecting, creating, joining, observing and
 * leaving games, querying game and player lists, and reporting changes through listeners. It
 * extends MoveActionHandler, so moves go out through the same connection.
 */
package de.dorrevex.wap.common.server;

import de.dorrevex.wap.common.communication.GameInformation;
import de.dorrevex.wap.common.datamodel.Faction;
import de.dorrevex.wap.common.datamodel.GameState;
import de.dorrevex.wap.common.gamefield.MoveActionHandler;

import java.io.IOException;
import java.util.SortedSet;

public interface ProphetConnector extends MoveActionHandler {
	/**
	 * Called for each game state the connector accepts; in KryonetServerConnector this runs on the
	 * listener thread pool, not on the caller's thread.
	 */
	public static interface GameStateUpdateListener {
		/**
		 *
		 * @param updatedGameState new state
		 * @param initialUpdate true if this is the first update after the creation or joining of a game
		 */
		public void update(GameState updatedGameState, boolean initialUpdate);
	}

	/**
	 * Notified when the network connection opens or closes, including the openings and closings
	 * caused by connect() and disconnect().
	 */
	public static interface ConnectionStateListener {
		public void disconnected();
		public void connected();
	}

	void connect() throws IOException, VersionMismatchException;

	void disconnect();

	void leaveGame();

	/**
	 * Both creating and joining return the faction the server assigned to the caller and report
	 * failure as JoinFailedException.
	 */
	Faction createGame(String playerName) throws JoinFailedException;

	Faction joinGame(int id, String playerName) throws JoinFailedException;

	Faction observeGame(int gameId);

	// time-consuming, remote call
	GameState getCurrentGameState() throws IllegalStateException;

	// time-consuming, remote call
	GameInformation getGameInformation() throws IOException;

	SortedSet<GameInformation> listOpenGames() throws IOException;

	SortedSet<GameInformation> listRunningGames() throws IOException;

	SortedSet<String> getPlayersOnServer(String ownNickname) throws IOException;

	boolean isConnected();

	void addListener(final GameStateUpdateListener toAdd);

	void removeListener(final GameStateUpdateListener toRemove);

	void addListener(final ConnectionStateListener toAdd);

	void removeListener(final ConnectionStateListener toRemove);

	int getPing();
}
