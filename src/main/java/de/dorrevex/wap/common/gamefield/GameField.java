/*
 * Keeps the map as a hash map from row and column position to field element, with one element per
 * cell filled in by the public constructor. Points are turned into cells by dividing by the
 * element size and clamping, and GameState uses this to credit each minion to a field. For
 * sending, the map is split into two index-aligned lists and rebuilt from them. The count of
 * fields per faction drives the win check.
 */
package de.dorrevex.wap.common.gamefield;

import com.carrotsearch.hppc.ObjectIntOpenHashMap;
import com.carrotsearch.hppc.ObjectObjectOpenHashMap;
import com.carrotsearch.hppc.cursors.ObjectObjectCursor;

import de.dorrevex.wap.common.CommonValues;
import de.dorrevex.wap.common.communication.GameFieldTransferObject;
import de.dorrevex.wap.common.datamodel.Faction;
import de.dorrevex.wap.common.datamodel.GameFieldElementPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: rows x columns fields, each filled by the faction that stands on it.
 */
public class GameField {

    private final int rows;
    private final int columns;
    /**
     * An hppc map: iterating it yields cursors whose key and value fields are read directly.
     */
    private final ObjectObjectOpenHashMap<GameFieldElementPosition, GameFieldElement> gameFieldMap;

    public GameField(final int rows, final int columns) {
        // The private constructor assigns the empty map first, so the loops below can fill it; 3
        // rows and 4 columns give 12 elements.
        this(rows, columns, new ObjectObjectOpenHashMap<>());
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                gameFieldMap.put(new GameFieldElementPosition(row, col), new GameFieldElement(row, col));
            }
        }
    }

    private GameField(final int rows, final int columns,
                      final ObjectObjectOpenHashMap<GameFieldElementPosition, GameFieldElement> gameFieldMap) {
        this.rows = rows;
        this.columns = columns;
        this.gameFieldMap = gameFieldMap;
    }

    public static GameField fromGameFieldTransferObject(final GameFieldTransferObject transferObject) {
        ObjectObjectOpenHashMap<GameFieldElementPosition, GameFieldElement> gameFieldMap = new ObjectObjectOpenHashMap<>();
        // Position i is paired with element i, so both lists have to be in the same order, and the
        // element list at least as long as the position list.
        for (int i = 0; i < transferObject.getGameFieldElementPositions().size(); i++) {
            gameFieldMap.put(transferObject.getGameFieldElementPositions().get(i), transferObject.getGameFieldElements().get(i));
        }
        return new GameField(transferObject.getRows(), transferObject.getColumns(), gameFieldMap);
    }

    public GameFieldTransferObject toGameFieldTransferObject() {
        List<GameFieldElementPosition> positions = new ArrayList<>();
        List<GameFieldElement> elements = new ArrayList<>();
        // Both lists are filled in the same pass, which keeps their indices matched for
        // fromGameFieldTransferObject.
        for (ObjectObjectCursor<GameFieldElementPosition, GameFieldElement> gf : gameFieldMap) {
            positions.add(gf.key);
            elements.add(gf.value);
        }
        GameFieldTransferObject transferObject = new GameFieldTransferObject();
        transferObject.init(positions, elements, rows, columns);
        return transferObject;
    }

    /**
     * @return the field that a point on the map, y from the top, lies in
     */
    public GameFieldElement getGameFieldElementAt(final float x, final float y) {
        // Casting truncates, and clamping sends points left of or above the map to row or column 0
        // and points past the last cell into the last one, so every point maps to an existing
        // field.
        int row = Math.max(0, Math.min(rows - 1, (int) (y / CommonValues.HEIGHT_OF_MAP_ELEMENT)));
        int col = Math.max(0, Math.min(columns - 1, (int) (x / CommonValues.WIDTH_OF_MAP_ELEMENT)));
        // A new key object works here because positions compare by row and column.
        return gameFieldMap.get(new GameFieldElementPosition(row, col));
    }

    public ObjectObjectOpenHashMap<GameFieldElementPosition, GameFieldElement> getGameFieldMap() {
        return gameFieldMap;
    }

    /**
     * @return how many fields each faction holds
     */
    public ObjectIntOpenHashMap<Faction> getGameFieldFactionCountMap() {
        ObjectIntOpenHashMap<Faction> counts = new ObjectIntOpenHashMap<>();
        for (ObjectObjectCursor<GameFieldElementPosition, GameFieldElement> gf : gameFieldMap) {
            // putOrAdd stores 1 for a faction's first field and adds 1 for each further one; a
            // faction holding no field is absent and reads as 0 through get.
            counts.putOrAdd(gf.value.getFieldFaction(), 1, 1);
        }
        return counts;
    }
}
