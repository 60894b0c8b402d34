/*
 * Models one cell of the game grid: its pixel rectangle, the faction holding it and a signed
 * domination value. Each tick, minions are tallied into a per-faction persuasion map through
 * incrementFactionMapElement. calculateDominatingFaction then turns that tally into a shift of the
 * domination value and clears the map, so the tallying must come before the calculation.
 */
package de.dorrevex.wap.common.gamefield;

import com.carrotsearch.hppc.ObjectIntOpenHashMap;

import de.dorrevex.wap.common.CommonValues;
import de.dorrevex.wap.common.datamodel.DominationStateRange;
import de.dorrevex.wap.common.datamodel.Faction;
import de.dorrevex.wap.common.gamefield.objects.Minion;

import java.awt.Rectangle;

public class GameFieldElement {
	private Faction fieldFaction;
	private Rectangle field;
	private float dominationState = 0;
	/**
	 * Transient, so it can be null after deserialization or after the no-arg constructor;
	 * getFactionCountMap recreates it on demand.
	 */
	private transient ObjectIntOpenHashMap<Faction> factionCountMap;

	public GameFieldElement() {
	}

	/**
	 * takes the position in the grid, not in the drawing-area, and initializes the factionCountMap
	 */
	public GameFieldElement(int row, int col) {
		fieldFaction = Faction.GREY;
		int height = CommonValues.HEIGHT_OF_MAP_ELEMENT;
		int width = CommonValues.WIDTH_OF_MAP_ELEMENT;
		// Grid position is scaled to pixels: row 2, col 3 gives a rectangle at x = 3 * width, y =
		// 2 * height.
		field = new Rectangle(col * width, row * height, width, height);
		factionCountMap = new ObjectIntOpenHashMap<>();
	}

	public Faction getFieldFaction() {
		return fieldFaction;
	}

	public void resetFactionCountMap() {
		getFactionCountMap().clear();
	}

	public void incrementFactionMapElement(Minion min) {
		// Adds the minion's persuasion to its faction's sum, starting a new entry with that value,
		// so two minions of persuasion 3 give 6.
		getFactionCountMap().putOrAdd(min.getFaction(), min.getMinionType().getPersuasion(), min.getMinionType().getPersuasion());
	}


	public void calculateDominatingFaction(int timeDelta) {
		// With an empty tally, the domination value and the faction stay as they are.
		if (getFactionCountMap().size() != 0) {
			int player1Count = 0;
			int player2Count = 0;
			if (getFactionCountMap().containsKey(Faction.PLAYER1)) {
				// lget returns the value of the key found by the preceding containsKey, so each
				// pair of calls must stay together.
				player1Count = getFactionCountMap().lget();
			}
			if (getFactionCountMap().containsKey(Faction.PLAYER2)) {
				player2Count = -1 * factionCountMap.lget();
			}
			// PLAYER1 pushes the value up and PLAYER2 pushes it down, per 1000 units of timeDelta.
			// With sums of 6 and 4 and a timeDelta of 100, this adds 0.6 and subtracts 0.4, a net
			// +0.2.
			dominationState += player1Count / 1000.0 * timeDelta;
			dominationState += player2Count / 1000.0 * timeDelta;
			dominationState = DominationStateRange.normalize(dominationState);
			fieldFaction = DominationStateRange.getFaction(dominationState);
			resetFactionCountMap();
		}
	}

	public Rectangle getField() {
		return field;
	}

	public void setField(Rectangle field) {
		this.field = field;
	}

	public ObjectIntOpenHashMap<Faction> getFactionCountMap() {
		if (factionCountMap == null) {
			factionCountMap = new ObjectIntOpenHashMap<>();
		}
		return factionCountMap;
	}

	public float getDominationState() {
		return dominationState;
	}

	public void setFactionCountMap(ObjectIntOpenHashMap<Faction> factionCountMap) {
		this.factionCountMap = factionCountMap;
	}

	public void setFieldFaction(Faction fieldFaction) {
		this.fieldFaction = fieldFaction;
	}
}
