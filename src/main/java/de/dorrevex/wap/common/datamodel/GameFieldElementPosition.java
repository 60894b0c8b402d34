/*
 * Identifies a map field by row and column, for use as a hash key.
 */
package de.dorrevex.wap.common.datamodel;

public class GameFieldElementPosition {

    private int row;
    private int column;

    public GameFieldElementPosition() {}

    public GameFieldElementPosition(final int row, final int column) {
        this.row = row;
        this.column = column;
    }

    /**
     * Equality by row and column lets a freshly built position, as in
     * GameField.getGameFieldElementAt, find the element stored under an equal key.
     */
    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof GameFieldElementPosition)) {
            return false;
        }
        GameFieldElementPosition position = (GameFieldElementPosition) other;
        return row == position.row && column == position.column;
    }

    @Override
    public int hashCode() {
        return 31 * row + column;
    }
}
