/*
 * Holds one game's map, its minions by id and its open conversations by id, and advances them all
 * in update. Each update first records which minion talks in which conversation and moves the
 * rest. Every minion then marks the field under it, and each field recomputes its owner. After
 * that, rival minions that come close are paired into conversations, and conversations with a
 * winner are settled. checkWinningCondition reads field ownership afterwards, and the
 * transfer-object conversions carry time, countdown and the next conversation id alongside the
 * maps.
 */
package de.dorrevex.wap.common.datamodel;

import com.carrotsearch.hppc.ObjectIntOpenHashMap;
import com.carrotsearch.hppc.cursors.ObjectObjectCursor;

import de.dorrevex.wap.common.CommonValues;
import de.dorrevex.wap.common.communication.GameStateTransferObject;
import de.dorrevex.wap.common.datamodel.conversation.Conversation;
import de.dorrevex.wap.common.gamefield.GameField;
import de.dorrevex.wap.common.gamefield.GameFieldElement;
import de.dorrevex.wap.common.gamefield.objects.Minion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A game: the map, the minions and their conversations, and the rules that play them.
 */
public class GameState {

    /** The start countdown while the game waits for its second player. */
    public static final int WAITING_FOR_OPPONENT = 5;

    /** Minions of different factions that come this close start to talk. */
    public static final int TALKING_DISTANCE = 40;

    private final GameField gameField;
    private final Map<Integer, Minion> minions;
    private final Map<Integer, Conversation> idConversationMap;
    /**
     * A new state starts out waiting for an opponent; only setStartCountdown changes the value.
     */
    private int startCountdown = WAITING_FOR_OPPONENT;
    private long time;
    /**
     * Id for the next new conversation; meet increments it after each use.
     */
    private int nextConversationId;

    public GameState(final GameField gameField) {
        this(gameField, new HashMap<>(), new HashMap<>());
    }

    private GameState(final GameField gameField, final Map<Integer, Minion> minions, final Map<Integer, Conversation> idConversationMap) {
        this.gameField = gameField;
        this.minions = minions;
        this.idConversationMap = idConversationMap;
    }

    public static GameState fromGameStateTransferObject(final GameStateTransferObject transferObject) {
        // The transfer object's minion and conversation maps become this state's maps directly,
        // without copying.
        GameState gameState = new GameState(GameField.fromGameFieldTransferObject(transferObject.getGameField()),
                transferObject.getMinions(), transferObject.getConversations());
        gameState.time = transferObject.getTime();
        gameState.startCountdown = transferObject.getStartCountdown();
        gameState.nextConversationId = transferObject.getNextConversationId();
        return gameState;
    }

    public GameStateTransferObject toGameStateTransferObject() {
        // Only the maps are copied; the Minion and Conversation objects stay shared between this
        // state and the transfer object.
        return new GameStateTransferObject(time, startCountdown, nextConversationId, gameField.toGameFieldTransferObject(),
                new HashMap<>(minions), new HashMap<>(idConversationMap));
    }

    /**
     * Plays the rules for the given time: minions walk, fill the fields they stand on and talk.
     */
    public void update(final int deltaMillis) {
        time += deltaMillis;
        // Rebuilt from the open conversations on every tick, it maps minion id to conversation,
        // and meet and join keep it current as conversations form later in the same tick.
        Map<Integer, Conversation> conversationOfMinion = new HashMap<>();
        for (Conversation conversation : idConversationMap.values()) {
            for (Minion participant : conversation.getParticipants()) {
                conversationOfMinion.put(participant.getId(), conversation);
            }
        }
        for (Minion minion : minions.values()) {
            // Minions in a conversation stand still while it lasts.
            if (!conversationOfMinion.containsKey(minion.getId())) {
                minion.move(deltaMillis);
            }
            // Invulnerability counts down for every minion, talking or not.
            minion.updateInvulnerability(deltaMillis);
            // Each minion adds itself to the field at its position after moving, so the field
            // counts where it stands now.
            gameField.getGameFieldElementAt(minion.getX(), minion.getY()).incrementFactionMapElement(minion);
        }
        for (ObjectObjectCursor<GameFieldElementPosition, GameFieldElement> gf : gameField.getGameFieldMap()) {
            // Fields decide their owner only after every minion of this tick has been counted.
            gf.value.calculateDominatingFaction(deltaMillis);
        }

        List<Minion> all = new ArrayList<>(minions.values());
        for (int i = 0; i < all.size(); i++) {
            // j starts after i, so each unordered pair is checked exactly once.
            for (int j = i + 1; j < all.size(); j++) {
                Minion a = all.get(i);
                Minion b = all.get(j);
                // Only minions of different factions, neither invulnerable and at most 40 apart,
                // meet; two rivals 30 apart meet, and at 41 apart they do not.
                if (a.getFaction() != b.getFaction() && !a.isInvulnerable() && !b.isInvulnerable()
                        && a.distanceToMinion(b) <= TALKING_DISTANCE) {
                    meet(a, b, conversationOfMinion);
                }
            }
        }
        // Conversations are updated after all meetings, so one started in this tick already
        // receives this tick's full delta.
        updateConversations(deltaMillis);
    }

    /**
     * Sorts a meeting into cases. If neither minion talks, a new conversation starts, unless both
     * are prophets. If only one talks, the other joins that conversation. If they talk in
     * different conversations, B's is folded into A's through addAll and removed from the map. The
     * lookup map then points each of A's participants at A.
     */
    private void meet(final Minion a, final Minion b, final Map<Integer, Conversation> conversationOfMinion) {
        Conversation conversationOfA = conversationOfMinion.get(a.getId());
        Conversation conversationOfB = conversationOfMinion.get(b.getId());
        if (conversationOfA == null && conversationOfB == null) {
            if (a.getMinionType().isProphet() && b.getMinionType().isProphet()) {
                return; // a second prophet stays out of a conversation
            }
            // The id is read before the increment, so with the counter at its initial 0 the first
            // conversation gets id 0 and the next gets 1.
            Conversation conversation = new Conversation(nextConversationId++);
            idConversationMap.put(conversation.getId(), conversation);
            join(conversation, a, conversationOfMinion);
            join(conversation, b, conversationOfMinion);
        } else if (conversationOfA == null) {
            join(conversationOfB, a, conversationOfMinion);
        } else if (conversationOfB == null) {
            join(conversationOfA, b, conversationOfMinion);
        } else if (conversationOfA != conversationOfB) {
            conversationOfA.addAll(conversationOfB);
            idConversationMap.remove(conversationOfB.getId());
            for (Minion participant : conversationOfB.getParticipants()) {
                conversationOfMinion.remove(participant.getId());
            }
            for (Minion participant : conversationOfA.getParticipants()) {
                conversationOfMinion.put(participant.getId(), conversationOfA);
            }
        }
    }

    private void join(final Conversation conversation, final Minion minion, final Map<Integer, Conversation> conversationOfMinion) {
        // The lookup map changes only when addParticipant reports that the minion was added.
        if (conversation.addParticipant(minion)) {
            conversationOfMinion.put(minion.getId(), conversation);
        }
    }

    private void updateConversations(final int deltaMillis) {
        // Removing through the iterator lets the map shrink while it is being walked, without a
        // ConcurrentModificationException.
        Iterator<Conversation> conversations = idConversationMap.values().iterator();
        while (conversations.hasNext()) {
            Conversation conversation = conversations.next();
            Faction winner = conversation.update(deltaMillis).getCorrespondingFaction();
            // A null faction means the conversation goes on. Otherwise every participant of
            // another faction switches to the winner and becomes invulnerable, which keeps it out
            // of the meeting check for a while, and the conversation is closed.
            if (winner != null) {
                for (Minion participant : conversation.getParticipants()) {
                    if (participant.getFaction() != winner) {
                        participant.setFaction(winner);
                        participant.makeInvulnerable();
                    }
                }
                conversations.remove();
            }
        }
    }

    /**
     * @return the faction that holds enough fields to win, else GREY
     */
    public Faction checkWinningCondition() {
        ObjectIntOpenHashMap<Faction> fieldsHeld = gameField.getGameFieldFactionCountMap();
        // PLAYER1 is checked first, so it wins if both reach the count in the same check. GREY
        // fields never win, and a faction that holds no field reads as 0.
        for (Faction faction : new Faction[] {Faction.PLAYER1, Faction.PLAYER2}) {
            if (fieldsHeld.get(faction) >= CommonValues.getNumberOfFieldsToWin()) {
                return faction;
            }
        }
        return Faction.GREY;
    }

    public GameField getGameField() {
        return gameField;
    }

    public Map<Integer, Minion> getMinions() {
        return minions;
    }

    public Map<Integer, Conversation> getIdConversationMap() {
        return idConversationMap;
    }

    /**
     * @return 5 while waiting for the opponent, 4 to 1 while counting down, 0 while the game runs
     */
    public int getStartCountdown() {
        return startCountdown;
    }

    public void setStartCountdown(final int startCountdown) {
        this.startCountdown = startCountdown;
    }

    /**
     * @return game time in milliseconds
     */
    public long getTime() {
        return time;
    }
}
