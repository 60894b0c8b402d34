/*
 * Holds one minion's id, position, walk target, faction, type and remaining invulnerability.
 * GameState calls move and updateInvulnerability on it each tick and compares distances between
 * minions to start conversations. When a conversation is won, GameState switches the minion's
 * faction and makes it invulnerable. Walk targets are set through clamping setters.
 */
package de.dorrevex.wap.common.gamefield.objects;

import de.dorrevex.wap.common.CommonValues;
import de.dorrevex.wap.common.datamodel.Faction;
import de.dorrevex.wap.common.datamodel.MinionType;

/**
 * A prophet or follower on the map. Positions are the minion's centre, with y from the top.
 */
public class Minion {

    private int id;
    private float x;
    private float y;
    private int targetPosX;
    private int targetPosY;
    private Faction faction;
    private MinionType minionType;
    /**
     * Milliseconds left; the minion counts as invulnerable while this is above 0.
     */
    private int invulnerableMillis;

    public Minion() {}

    public Minion(final int id, final float x, final float y, final Faction faction, final MinionType minionType) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.faction = faction;
        this.minionType = minionType;
        // Targets the start point, so a new minion stands still until it gets a target.
        dontMove();
    }

    /**
     * Walks toward the target at the speed of the minion's type.
     */
    public void move(final int timeDelta) {
        float dx = targetPosX - x;
        float dy = targetPosY - y;
        double distance = Math.sqrt(dx * dx + dy * dy);
        // Speed is per second, so a YOUNG_MAN at 80 over 50 ms takes a step of 4.
        double step = minionType.getSpeed() / 1000.0 * timeDelta;
        // If the target is within one step, the minion lands exactly on it. This also covers a
        // distance of 0, so the division below is never reached with it.
        if (distance <= step) {
            x = targetPosX;
            y = targetPosY;
        } else {
            x += dx / distance * step;
            y += dy / distance * step;
        }
    }

    public void dontMove() {
        // Targets are ints, so they are rounded: standing at (10.6, 3.2) gives a target of (11,
        // 3), and the next move covers that small gap.
        targetPosX = Math.round(x);
        targetPosY = Math.round(y);
    }

    public double distanceToMinion(final Minion other) {
        if (other == null) {
            // A missing minion counts as infinitely far, so it never falls within talking
            // distance.
            return Double.MAX_VALUE;
        }
        return Math.hypot(x - other.x, y - other.y);
    }

    public boolean isInvulnerable() {
        return invulnerableMillis > 0;
    }

    /**
     * Protects a minion that has just changed its faction from the next conversation.
     */
    public void makeInvulnerable() {
        invulnerableMillis = CommonValues.TIME_OF_INVULNERABILITY;
    }

    public void updateInvulnerability(final int timeDelta) {
        // Floors at 0, so a delta larger than the time left leaves 0, not a negative count.
        invulnerableMillis = Math.max(0, invulnerableMillis - timeDelta);
    }

    public int getId() {
        return id;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getTargetPosX() {
        return targetPosX;
    }

    public void setTargetPosX(final int targetPosX) {
        // Clamps to between 0 and the map width in pixels minus one, so a negative target becomes
        // 0.
        this.targetPosX = Math.max(0, Math.min(targetPosX, CommonValues.NUMBER_OF_COLUMNS * CommonValues.WIDTH_OF_MAP_ELEMENT - 1));
    }

    public int getTargetPosY() {
        return targetPosY;
    }

    public void setTargetPosY(final int targetPosY) {
        // Same clamping as for x, against the map height in pixels.
        this.targetPosY = Math.max(0, Math.min(targetPosY, CommonValues.NUMBER_OF_ROWS * CommonValues.HEIGHT_OF_MAP_ELEMENT - 1));
    }

    public Faction getFaction() {
        return faction;
    }

    public void setFaction(final Faction faction) {
        this.faction = faction;
    }

    public MinionType getMinionType() {
        return minionType;
    }
}
