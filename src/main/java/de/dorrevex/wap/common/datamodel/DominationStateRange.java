/*
 * Clamps domination values to a fixed range and maps a value to the faction that holds it.
 */
package de.dorrevex.wap.common.datamodel;

/**
 * A field's domination state: positive for PLAYER1, negative for PLAYER2.
 */
public final class DominationStateRange {

    public static final float MAX_DOMINATION = 40;
    public static final float DOMINATION_THRESHOLD = 20;

    private DominationStateRange() {}

    public static float normalize(final float dominationState) {
        // Clamps to the range -40 to 40, so 55 becomes 40 and -61 becomes -40.
        return Math.max(-MAX_DOMINATION, Math.min(MAX_DOMINATION, dominationState));
    }

    public static Faction getFaction(final float dominationState) {
        // Both thresholds are inclusive: 20 gives PLAYER1, -20 gives PLAYER2, and 19.9 or -19.9
        // give GREY.
        if (dominationState >= DOMINATION_THRESHOLD) {
            return Faction.PLAYER1;
        } else if (dominationState <= -DOMINATION_THRESHOLD) {
            return Faction.PLAYER2;
        }
        return Faction.GREY;
    }
}
