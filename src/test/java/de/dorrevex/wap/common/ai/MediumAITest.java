/*
 * Places six minions on a fresh field, runs a single `MediumAI` update and checks the targets it
 * gave to the minions of `PLAYER2`. Young man 1 stands 60 to the right of the enemy prophet at
 * (500, 300) and is sent to (660, 300), 100 further away. Old man 2 keeps its own position as
 * target. Prophet 3 at (100, 600) is sent to the grey old man 200 away, not to the farther
 * minions.
 */
package de.dorrevex.wap.common.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dorrevex.wap.common.CommonValues;
import de.dorrevex.wap.common.datamodel.Faction;
import de.dorrevex.wap.common.datamodel.GameState;
import de.dorrevex.wap.common.datamodel.MinionType;
import de.dorrevex.wap.common.gamefield.GameField;
import de.dorrevex.wap.common.gamefield.objects.Minion;

import java.util.List;

import org.junit.jupiter.api.Test;

class MediumAITest {

    @Test
    void followersFleeTheEnemyProphetWhileTheProphetSeeksTheNearestFollower() {
        GameState gameState = new GameState(new GameField(CommonValues.NUMBER_OF_ROWS, CommonValues.NUMBER_OF_COLUMNS));
        for (Minion minion : List.of(new Minion(0, 500, 300, Faction.PLAYER1, MinionType.PROPHET),
                new Minion(1, 560, 300, Faction.PLAYER2, MinionType.YOUNG_MAN),
                new Minion(2, 500, 360, Faction.PLAYER2, MinionType.OLD_MAN),
                new Minion(3, 100, 600, Faction.PLAYER2, MinionType.PROPHET),
                new Minion(4, 300, 600, Faction.GREY, MinionType.OLD_MAN),
                new Minion(5, 900, 100, Faction.PLAYER1, MinionType.YOUNG_MAN))) {
            gameState.getMinions().put(minion.getId(), minion);
        }
        MediumAI ai = new MediumAI();
        // The AI is told the field's size before its first update.
        ai.init(CommonValues.NUMBER_OF_ROWS, CommonValues.NUMBER_OF_COLUMNS);
        ai.update(gameState);

        assertEquals(List.of(660, 300), target(gameState, 1), "a young man flees");
        assertEquals(List.of(500, 360), target(gameState, 2), "an old man does not flee");
        assertEquals(List.of(300, 600), target(gameState, 3), "the prophet seeks the nearest follower");
    }

    private static List<Integer> target(GameState gameState, int minionId) {
        Minion minion = gameState.getMinions().get(minionId);
        // Packing the target as a list lets each check be a single equality.
        return List.of(minion.getTargetPosX(), minion.getTargetPosY());
    }
}
