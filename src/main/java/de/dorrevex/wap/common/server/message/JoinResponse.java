/*
 * Message answering a join. It carries the game ID, the faction given to the joining side and an
 * action permission string. The no-argument constructor and setters let every field be filled
 * after creation.
 */
package de.dorrevex.wap.common.server.message;

import de.dorrevex.wap.common.datamodel.Faction;

public class JoinResponse {

	/**
	 * With the no-argument constructor this stays 0, and the other two fields stay null until set.
	 */
	private int gameID;
	private Faction assignedFaction;
	/**
	 * RejoinRequest carries the same pairing of a gameID and an actionPermission string.
	 */
	private String actionPermission;
	
	public JoinResponse() { }
	
	
	public JoinResponse(int gameID, Faction assignedFaction, String actionPermission) {
		super();
		this.gameID = gameID;
		this.assignedFaction = assignedFaction;
		this.actionPermission = actionPermission;
	}


	public int getGameID() {
		return gameID;
	}


	public void setGameID(int gameID) {
		this.gameID = gameID;
	}


	public Faction getAssignedFaction() {
		return assignedFaction;
	}


	public void setAssignedFaction(Faction assignedFaction) {
		this.assignedFaction = assignedFaction;
	}


	public String getActionPermission() {
		return actionPermission;
	}


	public void setActionPermission(String actionPermission) {
		this.actionPermission = actionPermission;
	}


	@Override
	public String toString() {
		// Null fields are appended as "null".
		StringBuilder builder = new StringBuilder();
		builder.append("JoinResponse [gameID=");
		builder.append(gameID);
		builder.append(", assignedFaction=");
		builder.append(assignedFaction);
		builder.append(", actionPermission=");
		builder.append(actionPermission);
		builder.append("]");
		return builder.toString();
	}
	
	
	
	
}
