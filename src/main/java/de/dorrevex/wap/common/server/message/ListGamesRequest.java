/*
 * Message asking for a list of games of one kind, open or running. The no-argument constructor
 * leaves that kind null until setTypeOfGames is called.
 */
package de.dorrevex.wap.common.server.message;

public class ListGamesRequest {

	/**
	 * The two kinds mirror the open and running counts that ServerStatus keeps.
	 */
	public enum Type {
		OPEN, RUNNING;
	}

	private Type typeOfGames;

	public ListGamesRequest() {  }

	public ListGamesRequest(Type typeOfGames) {
		super();
		this.typeOfGames = typeOfGames;
	}

	public Type getTypeOfGames() {
		return typeOfGames;
	}

	public void setTypeOfGames(Type typeOfGames) {
		this.typeOfGames = typeOfGames;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ListGamesRequest [typeOfGames=");
		builder.append(typeOfGames);
		builder.append("]");
		return builder.toString();
	}
	
	
}
