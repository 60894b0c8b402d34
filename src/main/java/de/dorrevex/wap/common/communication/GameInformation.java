/*
 * Carries a game id with a map from faction to player name, and orders instances by that id.
 */
package de.dorrevex.wap.common.communication;

import de.dorrevex.wap.common.datamodel.Faction;

import java.util.HashMap;
import java.util.Map;

/**
 * A game on the server and the names of its players.
 */
public class GameInformation implements Comparable<GameInformation> {

    private int gameId;
    private HashMap<Faction, String> playerNames;

    /**
     * Leaves gameId at 0 and playerNames null.
     */
    public GameInformation() {}

    public GameInformation(final int gameId, final Map<Faction, String> playerNames) {
        super();
        this.gameId = gameId;
        // Copies the given map into a new HashMap, so later changes to the caller's map do not
        // reach this object.
        this.playerNames = new HashMap<>(playerNames);
    }

    public int getGameId() {
        return gameId;
    }

    public Map<Faction, String> getPlayerNames() {
        // Returns the internal map itself, so changes made through it alter this object.
        return playerNames;
    }

    @Override
    public int compareTo(final GameInformation other) {
        // Ascending by id, so game 3 sorts before game 7; two objects with the same id compare as
        // equal whatever their names.
        return Integer.compare(gameId, other.gameId);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("GameInformation [gameId=");
        builder.append(gameId);
        builder.append(", playerNames=");
        builder.append(playerNames);
        builder.append("]");
        return builder.toString();
    }
}
