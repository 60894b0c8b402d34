/*
 * Carries a game field as a list of element positions, a list of elements and the grid's row and
 * column counts. init sets all of them together, and the getters read them back.
 */
package de.dorrevex.wap.common.communication;

import de.dorrevex.wap.common.datamodel.GameFieldElementPosition;
import de.dorrevex.wap.common.gamefield.GameFieldElement;

import java.util.List;

public class GameFieldTransferObject {
    private List<GameFieldElementPosition> gameFieldElementPositions;
    private List<GameFieldElement> gameFieldElements;
    private int rows;
    private int columns;
    
    /**
     * The lists are stored as passed, not copied. Before init, the getters return null lists and
     * zero sizes.
     */
    public void init(List<GameFieldElementPosition> gfep, List<GameFieldElement> gfe, int rows, int columns) {
        this.gameFieldElementPositions = gfep;
        this.gameFieldElements = gfe;
        this.rows = rows;
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }
    
    public int getColumns() {
        return columns;
    }
    
    public List<GameFieldElementPosition> getGameFieldElementPositions() {
        return gameFieldElementPositions;
    }
    
    public List<GameFieldElement> getGameFieldElements() {
        return gameFieldElements;
    }
}
