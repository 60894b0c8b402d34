/*
 * Message carrying player names as a sorted set, so names keep the set's order and appear at most
 * once by its comparison.
 */
package de.dorrevex.wap.common.server.message;

import java.util.SortedSet;

public class ListPlayersResponse {

	private SortedSet<String> playerNames;

	public ListPlayersResponse() { }


	public ListPlayersResponse(SortedSet<String> playerNames) {
		super();
		this.playerNames = playerNames;
	}


	public SortedSet<String> getPlayerNames() {
		return playerNames;
	}


	public void setPlayerNames(SortedSet<String> playerNames) {
		this.playerNames = playerNames;
	}

	@Override
	public String toString() {
		// A null set prints as "null" through string concatenation.
		return "ListPlayersResponse{" +
				"playerNames=" + playerNames +
				'}';
	}
}
