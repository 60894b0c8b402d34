/*
 * Holds the nickname of the asking player in a request to list players, set by the constructor or
 * by the setter.
 */
package de.dorrevex.wap.common.server.message;

public class ListPlayersRequest {

	private String ownNickname;

	/**
	 * Leaves ownNickname null, which toString prints as null.
	 */
	public ListPlayersRequest() { }

	public ListPlayersRequest(String ownNickname) {
		super();
		this.ownNickname = ownNickname;
	}

	public String getOwnNickname() {
		return ownNickname;
	}

	public void setOwnNickname(String ownNickname) {
		this.ownNickname = ownNickname;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ListPlayersRequest [ownNickname=");
		builder.append(ownNickname);
		builder.append("]");
		return builder.toString();
	}

}
