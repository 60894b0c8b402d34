/*
 * Shared game constants: a 6 by 4 grid of 180-unit map elements, limits for minions and nicknames,
 * and the win threshold derived from them.
 */
package de.dorrevex.wap.common;

public class CommonValues {
    
    public static final int TIME_OF_INVULNERABILITY = 2500;

    public static final int MINIONS_AT_MAP = 10;
    
    public static final int NUMBER_OF_COLUMNS = 6;
    public static final int NUMBER_OF_ROWS = 4;
    
    public static final int WIDTH_OF_MAP_ELEMENT = 180;
    public static final int HEIGHT_OF_MAP_ELEMENT = 180;

    public static final float WIN_PERCENTAGE = 0.6f;
    
    public static final int MAX_NICKNAME_LENGTH = 16;
    
    private CommonValues() {}

    /**
     * Rounds up 24 fields times 0.6, which is 14.4, to 15 fields.
     */
    public static int getNumberOfFieldsToWin() {
        return (int) Math.ceil((NUMBER_OF_ROWS * NUMBER_OF_COLUMNS) * WIN_PERCENTAGE);
    }
}
