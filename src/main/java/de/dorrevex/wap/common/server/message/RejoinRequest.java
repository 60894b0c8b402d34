/*
 * Message asking to return to a game by its game ID and action permission string. It defines no
 * toString, so printing it gives only Object's default form.
 */
package de.dorrevex.wap.common.server.message;

public class RejoinRequest {

	private int gameID;
	private String actionPermission;

	public RejoinRequest() { }
	
	public RejoinRequest(int gameID, String actionPermission) {
		super();
		this.gameID = gameID;
		this.actionPermission = actionPermission;
	}

	public int getGameID() {
		return gameID;
	}


	public String getActionPermission() {
		return actionPermission;
	}


	public void setActionPermission(String actionPermission) {
		this.actionPermission = actionPermission;
	}


	public void setGameID(int gameID) {
		this.gameID = gameID;
	}

}
