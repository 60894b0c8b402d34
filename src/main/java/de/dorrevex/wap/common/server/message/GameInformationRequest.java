/*
 * Holds the id of the game whose information is requested, set either by the constructor or by the
 * setter.
 */
package de.dorrevex.wap.common.server.message;

public class GameInformationRequest {

	private int gameId;

	/**
	 * Leaves gameId at 0 until it is set.
	 */
	public GameInformationRequest() { }

	public GameInformationRequest(int gameId) {
		super();
		this.gameId = gameId;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GameInformationRequest [gameId=");
		builder.append(gameId);
		builder.append("]");
		return builder.toString();
	}

}
