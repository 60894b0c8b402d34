package de.dorrevex.wap.common.datamodel;

public enum MinionType {
    PROPHET(5, Integer.MAX_VALUE, 48, 90),
    OLD_MAN(2, 10, 40, 50),
    YOUNG_MAN(3, 6, 40, 80);

    private final int persuasion;
    private final int willpower;
    private final int height;
    private final float speed;

    MinionType(final int persuasion, final int willpower, final int height, final float speed) {
        this.persuasion = persuasion;
        this.willpower = willpower;
        this.height = height;
        this.speed = speed;
    }

    public boolean isProphet() {
        return this == PROPHET;
    }

    /**
     * @return persuasion done per second, in a conversation and on the field the minion stands on
     */
    public int getPersuasion() {
        return persuasion;
    }

    /**
     * @return persuasion it takes to turn the minion; the prophet is never turned
     */
    public int getWillpower() {
        return willpower;
    }

    /**
     * @return height of the minion's picture in pixels
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return walking speed in pixels per second
     */
    public float getSpeed() {
        return speed;
    }
}
