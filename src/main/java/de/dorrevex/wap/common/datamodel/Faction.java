/*
 * Lists the three factions, each with a colour name string.
 */
package de.dorrevex.wap.common.datamodel;

public enum Faction {
    GREY("grey"),
    PLAYER1("orange"),
    PLAYER2("blue");

    private final String color;

    Faction(final String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }
}
