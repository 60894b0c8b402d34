/*
 * Holds the game id and player name of a request to join a game, set by the constructor or by the
 * setters.
 */
package de.dorrevex.wap.common.server.message;

public class JoinRequest {

	/** the game to join, or -1 to create one */
	private int gameID;
	private String playerName;

	/**
	 * Leaves gameID at 0 and playerName null.
	 */
	public JoinRequest() { }

	public JoinRequest(int gameID, String playerName) {
		super();
		this.gameID = gameID;
		this.playerName = playerName;
	}

	public int getGameID() {
		return gameID;
	}

	public void setGameID(int gameID) {
		this.gameID = gameID;
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	@Override
	public String toString() {
		// For game 3 and player p1 this yields JoinRequest [gameID=3, playerName=p1]; a null name
		// prints as null.
		StringBuilder builder = new StringBuilder();
		builder.append("JoinRequest [gameID=");
		builder.append(gameID);
		builder.append(", playerName=");
		builder.append(playerName);
		builder.append("]");
		return builder.toString();
	}

}
