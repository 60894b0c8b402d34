/*
 * Holds a GameState's time, countdown, next conversation id, map and minion and conversation maps
 * in a form that can be sent. GameState.toGameStateTransferObject fills it, and
 * GameState.fromGameStateTransferObject rebuilds a state from it.
 */
package de.dorrevex.wap.common.communication;

import de.dorrevex.wap.common.datamodel.conversation.Conversation;
import de.dorrevex.wap.common.gamefield.objects.Minion;

import java.util.HashMap;

/**
 * A GameState as it goes over the wire: hppc maps don't, so the map travels as a GameFieldTransferObject.
 */
public class GameStateTransferObject {

    private long time;
    private int startCountdown;
    private int nextConversationId;
    private GameFieldTransferObject gameField;
    /**
     * Declared as HashMap, a concrete type that KryoConverter registers.
     */
    private HashMap<Integer, Minion> minions;
    private HashMap<Integer, Conversation> conversations;

    /**
     * Leaves every number at zero and every reference null.
     */
    public GameStateTransferObject() {}

    public GameStateTransferObject(final long time, final int startCountdown, final int nextConversationId, final GameFieldTransferObject gameField,
                                   final HashMap<Integer, Minion> minions, final HashMap<Integer, Conversation> conversations) {
        super();
        this.time = time;
        this.startCountdown = startCountdown;
        this.nextConversationId = nextConversationId;
        this.gameField = gameField;
        // The maps are stored as given; GameState hands in fresh copies, but the Minion and
        // Conversation objects inside them are shared with that state.
        this.minions = minions;
        this.conversations = conversations;
    }

    public long getTime() {
        return time;
    }

    public int getStartCountdown() {
        return startCountdown;
    }

    public int getNextConversationId() {
        return nextConversationId;
    }

    public GameFieldTransferObject getGameField() {
        return gameField;
    }

    public HashMap<Integer, Minion> getMinions() {
        return minions;
    }

    public HashMap<Integer, Conversation> getConversations() {
        return conversations;
    }
}
