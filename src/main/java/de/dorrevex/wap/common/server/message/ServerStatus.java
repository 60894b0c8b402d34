/*
 * Snapshot message of server state: three game counts plus a list of game descriptions, with
 * getters, setters and a toString that prints all four fields.
 */
package de.dorrevex.wap.common.server.message;

import de.dorrevex.wap.common.communication.GameInformation;

import java.util.List;

public class ServerStatus {

	/**
	 * Nothing here ties the three counts to each other or to the size of games; each holds
	 * whatever value was passed in.
	 */
	private int totalGames;
	private int openGames;
	private int runningGames;
	/**
	 * Unlike the SortedSet in GameListResponse, a List keeps the given order and any duplicates.
	 */
	private List<GameInformation> games;
	
	public ServerStatus() { }



	public ServerStatus(int totalGames, int openGames, int runningGames, List<GameInformation> games) {
		super();
		// Only references are stored, so later changes the caller makes to the passed list show
		// through getGames.
		this.totalGames = totalGames;
		this.openGames = openGames;
		this.runningGames = runningGames;
		this.games = games;
	}


	public List<GameInformation> getGames() {
		return games;
	}	
	
	public void setGames(List<GameInformation> games) {
		this.games = games;
	}


	public int getTotalGames() {
		return totalGames;
	}
	
	public void setTotalGames(int totalGames) {
		this.totalGames = totalGames;
	}

	public int getOpenGames() {
		return openGames;
	}

	public void setOpenGames(int openGames) {
		this.openGames = openGames;
	}

	public int getRunningGames() {
		return runningGames;
	}

	public void setRunningGames(int runningGames) {
		this.runningGames = runningGames;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ServerStatus [totalGames=");
		builder.append(totalGames);
		builder.append(", openGames=");
		builder.append(openGames);
		builder.append(", runningGames=");
		builder.append(runningGames);
		builder.append(", games=");
		builder.append(games);
		builder.append("]");
		return builder.toString();
	}
	
	
}
