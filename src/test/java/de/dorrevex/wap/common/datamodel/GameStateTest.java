/*
 * Tests the `GameState` simulation, always advanced in 100 ms steps. It covers a conversation that
 * turns a grey minion, a prophet that is never turned, the domination of a field, the winning
 * condition and a round trip through Kryo. `running` builds a state whose countdown is already 0,
 * so updates take effect immediately.
 */
package de.dorrevex.wap.common.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.carrotsearch.hppc.cursors.ObjectObjectCursor;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import de.dorrevex.wap.common.CommonValues;
import de.dorrevex.wap.common.communication.GameStateTransferObject;
import de.dorrevex.wap.common.communication.KryoConverter;
import de.dorrevex.wap.common.datamodel.conversation.Conversation;
import de.dorrevex.wap.common.gamefield.GameField;
import de.dorrevex.wap.common.gamefield.GameFieldElement;
import de.dorrevex.wap.common.gamefield.objects.Minion;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GameStateTest {

    private static GameState running(Minion... minions) {
        GameState gameState = new GameState(new GameField(CommonValues.NUMBER_OF_ROWS, CommonValues.NUMBER_OF_COLUMNS));
        // With the countdown at 0 the tests treat the game as running.
        gameState.setStartCountdown(0);
        for (Minion minion : minions) {
            gameState.getMinions().put(minion.getId(), minion);
        }
        return gameState;
    }

    private static void play(GameState gameState, int millis) {
        // Runs one 100 ms update per started 100 ms, so `play(gameState, 1500)` makes 15 updates.
        for (int time = 0; time < millis; time += 100) {
            gameState.update(100);
        }
    }

    @Test
    void aConversationTurnsTheGreyMinionWhichThenStaysInvulnerable() {
        GameState gameState = running(new Minion(0, 100, 100, Faction.PLAYER1, MinionType.YOUNG_MAN),
                new Minion(1, 120, 100, Faction.GREY, MinionType.OLD_MAN));
        Minion grey = gameState.getMinions().get(1);
        // The first update starts a conversation between the two minions, which stand 20 pixels
        // apart.
        gameState.update(100);
        assertEquals(1, gameState.getIdConversationMap().size());
        // A new target that must not move the grey minion while it talks.
        grey.setTargetPosX(500);

        // After 1.6 s in total the grey minion still holds out, and by 1.9 s it has turned.
        play(gameState, 1500);
        assertEquals(Faction.GREY, grey.getFaction());
        assertEquals(120, grey.getX(), "minions in a conversation stand still");
        play(gameState, 300);
        assertEquals(Faction.PLAYER1, grey.getFaction());
        assertTrue(gameState.getIdConversationMap().isEmpty());
        assertTrue(grey.isInvulnerable());
        assertFalse(gameState.getMinions().get(0).isInvulnerable(), "only who changed is protected");

        // Its protection ends after `TIME_OF_INVULNERABILITY` more milliseconds.
        play(gameState, CommonValues.TIME_OF_INVULNERABILITY);
        assertFalse(grey.isInvulnerable());
    }

    @Test
    void aProphetIsNeverTurnedAndASecondProphetStaysOut() {
        // The enemy prophet stands 30 pixels below prophet 0 and the three young men 20 pixels
        // from it. The conversation takes prophet 0 and the young men, 4 participants, without the
        // second prophet.
        GameState gameState = running(new Minion(0, 100, 100, Faction.PLAYER1, MinionType.PROPHET),
                new Minion(1, 100, 130, Faction.PLAYER2, MinionType.PROPHET),
                new Minion(2, 120, 100, Faction.PLAYER2, MinionType.YOUNG_MAN),
                new Minion(3, 80, 100, Faction.PLAYER2, MinionType.YOUNG_MAN),
                new Minion(4, 100, 80, Faction.PLAYER2, MinionType.YOUNG_MAN));
        gameState.update(100);
        Conversation conversation = gameState.getIdConversationMap().values().iterator().next();
        assertFalse(conversation.getParticipants().contains(gameState.getMinions().get(1)));
        assertEquals(4, conversation.getParticipants().size());

        // Young man 2 is still enemy after 3.1 s and turned after 4.1 s, while both prophets keep
        // their sides.
        play(gameState, 3000);
        assertEquals(Faction.PLAYER1, gameState.getMinions().get(0).getFaction());
        assertEquals(Faction.PLAYER2, gameState.getMinions().get(2).getFaction());
        play(gameState, 1000);
        assertEquals(Faction.PLAYER1, gameState.getMinions().get(2).getFaction());
        assertEquals(Faction.PLAYER2, gameState.getMinions().get(1).getFaction());
    }

    @Test
    void aFieldIsDominatedByWhoStandsOnItWithinItsRange() {
        GameState gameState = running(new Minion(0, 90, 90, Faction.PLAYER1, MinionType.PROPHET));
        GameFieldElement field = gameState.getGameField().getGameFieldElementAt(90, 90);
        // The field turns after 4 s at a domination of 20, which fits the prophet's persuasion of
        // 5 per second. It then stays at 40 although the first 4 s alone added 20.
        play(gameState, 3900);
        assertEquals(Faction.GREY, field.getFieldFaction());
        play(gameState, 100);
        assertEquals(20, field.getDominationState(), 0.01);
        assertEquals(Faction.PLAYER1, field.getFieldFaction());
        play(gameState, 10000);
        assertEquals(40, field.getDominationState(), 0.01);

        // An enemy prophet on the same field with equal persuasion holds the domination at 40.
        gameState.getMinions().put(1, new Minion(1, 100, 100, Faction.PLAYER2, MinionType.PROPHET));
        play(gameState, 1000);
        assertEquals(40, field.getDominationState(), 0.01, "equal persuasion holds the field");
        // Without prophet 0, 12 s at 5 per second bring 40 down to -20, where the field turns to
        // `PLAYER2`. It then stops at -40.
        gameState.getMinions().remove(0);
        play(gameState, 11900);
        assertEquals(Faction.GREY, field.getFieldFaction());
        play(gameState, 100);
        assertEquals(Faction.PLAYER2, field.getFieldFaction());
        play(gameState, 10000);
        assertEquals(-40, field.getDominationState(), 0.01);
    }

    @Test
    void theFactionThatHoldsEnoughFieldsWins() {
        GameState gameState = running();
        List<GameFieldElement> fields = new ArrayList<>();
        for (ObjectObjectCursor<GameFieldElementPosition, GameFieldElement> gf : gameState.getGameField().getGameFieldMap()) {
            fields.add(gf.value);
        }
        // The loop starts at index 1, so one field fewer than needed is enemy and there is no
        // winner yet. Setting field 0 completes the count.
        for (int i = 1; i < CommonValues.getNumberOfFieldsToWin(); i++) {
            fields.get(i).setFieldFaction(Faction.PLAYER2);
        }
        assertEquals(Faction.GREY, gameState.checkWinningCondition());
        fields.get(0).setFieldFaction(Faction.PLAYER2);
        assertEquals(Faction.PLAYER2, gameState.checkWinningCondition());
    }

    @Test
    void aStateSurvivesTheTripOverTheWire() {
        GameState gameState = running(new Minion(0, 100, 100, Faction.PLAYER1, MinionType.YOUNG_MAN),
                new Minion(1, 120, 100, Faction.GREY, MinionType.OLD_MAN));
        play(gameState, 1000);
        Kryo kryo = new Kryo();
        // With registration required, every class in the transfer object must be registered by
        // `KryoConverter`, or writing fails.
        kryo.setRegistrationRequired(true);
        KryoConverter.registerKryoClasses(kryo);
        Output output = new Output(8192);
        kryo.writeObject(output, gameState.toGameStateTransferObject());

        GameState copy = GameState.fromGameStateTransferObject(kryo.readObject(new Input(output.toBytes()), GameStateTransferObject.class));
        assertEquals(gameState.getTime(), copy.getTime());
        assertEquals(0, copy.getStartCountdown());
        assertEquals(gameState.getGameField().getGameFieldElementAt(100, 100).getDominationState(),
                copy.getGameField().getGameFieldElementAt(100, 100).getDominationState());
        Conversation conversation = copy.getIdConversationMap().values().iterator().next();
        // The participant must be the very minion object from the copy's map, so a turn in the
        // conversation changes the minion that is drawn.
        assertSame(copy.getMinions().get(1), conversation.getParticipants().get(1));
        // 1 s before the copy plus 0.8 s after it make 1.8 s, within the 1.6 s to 1.9 s in which
        // the first test's minion turns, so the conversation's progress survived the trip.
        play(copy, 800);
        assertEquals(Faction.PLAYER1, copy.getMinions().get(1).getFaction());
    }
}
