/*
 * Callback contract through which a MoveAction is passed on for handling.
 */
package de.dorrevex.wap.common.gamefield;

import de.dorrevex.wap.common.communication.MoveAction;

public interface MoveActionHandler {
	void handleMoveAction(MoveAction action);
}
