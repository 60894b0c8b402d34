/*
 * Message wrapping one ProgramVersion value. The no-argument constructor leaves it null until
 * setVersion is called, and no toString is defined here.
 */
package de.dorrevex.wap.common.server.message;

import de.dorrevex.wap.common.communication.ProgramVersion;

public class ServerVersionResponse {

	private ProgramVersion version;
	
	public ServerVersionResponse() { }
	
	
	public ServerVersionResponse(ProgramVersion version) {
		super();
		this.version = version;
	}


	public ProgramVersion getVersion() {
		return version;
	}


	public void setVersion(ProgramVersion version) {
		this.version = version;
	}
	
	
}
