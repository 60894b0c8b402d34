/*
 * Message that returns a sorted set of game descriptions. The no-argument constructor and setter
 * let it be built empty and filled afterwards.
 */
package de.dorrevex.wap.common.server.message;

import de.dorrevex.wap.common.communication.GameInformation;

import java.util.SortedSet;

public class GameListResponse {

	private SortedSet<GameInformation> games;
	
	public GameListResponse() { }
	
	
	public GameListResponse(SortedSet<GameInformation> games) {
		super();
		this.games = games;
	}


	public SortedSet<GameInformation> getGames() {
		return games;
	}


	public void setGames(SortedSet<GameInformation> games) {
		this.games = games;
	}


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GameList [games=");
		// The set's own string form is used, so a missing set prints as "null".
		builder.append(games);
		builder.append("]");
		return builder.toString();
	}
	
}
