/*
 * Steers PLAYER2 minions on each update. Any non-prophet near the opposing prophet flees or holds,
 * and a minion that has reached its target gets a new one. Its prophet chases the nearest opposing
 * non-prophet minion, while other minions head to a random point inside the field element with the
 * highest domination state. The opposing prophet is remembered across calls in enemyProphet.
 */
package de.dorrevex.wap.common.ai;

import com.carrotsearch.hppc.cursors.ObjectObjectCursor;

import de.dorrevex.wap.common.datamodel.Faction;
import de.dorrevex.wap.common.datamodel.GameFieldElementPosition;
import de.dorrevex.wap.common.datamodel.GameState;
import de.dorrevex.wap.common.datamodel.MinionType;
import de.dorrevex.wap.common.gamefield.GameFieldElement;
import de.dorrevex.wap.common.gamefield.objects.Minion;

import java.awt.Rectangle;
import java.util.Random;

@Deprecated
public class MediumAI implements AI {

    private int rows;
    private int columns;

    private Minion enemyProphet = null;

    /**
     * One generator is reused for every random target.
     */
    Random r = new Random();

    @Override
    public void update(GameState gs) {
        // enemyProphet is set during this loop, so PLAYER2 minions visited before the opposing
        // prophet use the one found on an earlier call.
        for (Minion m : gs.getMinions().values()) {
            if (m.getFaction() == Faction.PLAYER2) {
                decideFor(m, gs);
            } else {
                if (m.getMinionType().isProphet()) {
                    enemyProphet = m;
                }
            }
        }
    }

    @Override
    public String getName() {
        return "medium prophet";

    }

    private void decideFor(Minion minion, GameState gs) {
        // Evasion takes priority: when it returns true, no new target is chosen on this update.
        if (!evadeEnemyProphet(minion)) {
            if (isAtTarget(minion)) {
                if (minion.getMinionType().isProphet()) {
                    prophetsChoice(minion, gs);
                } else {
                    Rectangle targetField = this.getWorthwhileGoal(gs);
                    minion.setTargetPosX(r.nextInt(targetField.width) + targetField.x);
                    minion.setTargetPosY(r.nextInt(targetField.height) + targetField.y);
                }
            }
        }
    }

    private void prophetsChoice(Minion prophet, GameState gs) {
        // Scans for the closest minion that is neither PLAYER2 nor a prophet. If there is none,
        // the prophet keeps its current target.
        double distance = Double.MAX_VALUE;
        Minion tMinion = null;

        for (Minion other : gs.getMinions().values()) {
            if (!other.getFaction().equals(Faction.PLAYER2)) {
                if (!other.getMinionType().isProphet()) {
                    double dist = other.distanceToMinion(prophet);
                    if (dist < distance) {
                        distance = dist;
                        tMinion = other;
                    }
                }
            }
        }
        if (tMinion != null) {
            prophet.setTargetPosX((int) tMinion.getX());
            prophet.setTargetPosY((int) tMinion.getY());
        }
    }

    private boolean evadeEnemyProphet(Minion minion) {
        // Within 100 units, a non-prophet counts as evading. An OLD_MAN returns true without
        // getting an evasion target, so it keeps its current target. Prophets never evade.
        if (minion.distanceToMinion(enemyProphet) < 100) {
            if (!minion.getMinionType().isProphet()) {
                if (minion.getMinionType() != MinionType.OLD_MAN) {
                    evade(minion, enemyProphet);
                }
                return true;
            }
        }
        return false;
    }

    private void evade(Minion evasiveMinion, Minion enemyMinion) {

        // Sets the target 100 units straight away from the enemy. At (50,0) against an enemy at
        // (0,0), the unit vector is (1,0) and the target becomes (150,0).
        float vectorX = evasiveMinion.getX() - enemyMinion.getX();
        float vectorY = evasiveMinion.getY() - enemyMinion.getY();
        double length = Math.sqrt(Math.pow(vectorX, 2) + Math.pow(vectorY, 2));
        
        double normalizedX = (vectorX) / length;
        double normalizedY = (vectorY) / length;

        evasiveMinion.setTargetPosX((int) (normalizedX * 100 + evasiveMinion.getX()));
        evasiveMinion.setTargetPosY((int) (normalizedY * 100 + evasiveMinion.getY()));
    }

    private boolean isAtTarget(Minion minion) {
        // At target means within 2 units on each axis.
        if (Math.abs(minion.getX() - minion.getTargetPosX()) < 2 && Math.abs(minion.getY() - minion.getTargetPosY()) < 2) {
            return true;
        } else {
            return false;
        }
    }

    private Rectangle getWorthwhileGoal(GameState gs) {
        Rectangle position = null;
        // Only elements with a domination state above -20 qualify, and the first highest one wins
        // ties. Null is returned when no element qualifies.
        float worstValue = -20;
        for (ObjectObjectCursor<GameFieldElementPosition, GameFieldElement> gf : gs.getGameField().getGameFieldMap()) {
            if (gf.value.getDominationState() > worstValue) {
                worstValue = gf.value.getDominationState();
                position = gf.value.getField();
            }
        }
        return position;

    }

    @Override
    public void init(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;

    }

}
