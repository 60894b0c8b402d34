/*
 * Supplies the current GameState, as Interaction reads it.
 */
package de.dorrevex.wap.common.datamodel;

public interface GameStateProvider {

    GameState getGameState();
}
