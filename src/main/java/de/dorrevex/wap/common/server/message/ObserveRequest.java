/*
 * Holds the id of the game to observe, set by the constructor or by the setter.
 */
package de.dorrevex.wap.common.server.message;

public class ObserveRequest {

	private int gameId;

	/**
	 * Leaves gameId at 0 until it is set.
	 */
	public ObserveRequest() { }

	public ObserveRequest(int gameId) {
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
		// For id 5 this yields ObserveRequest [gameId=5].
		StringBuilder builder = new StringBuilder();
		builder.append("ObserveRequest [gameId=");
		builder.append(gameId);
		builder.append("]");
		return builder.toString();
	}

}
