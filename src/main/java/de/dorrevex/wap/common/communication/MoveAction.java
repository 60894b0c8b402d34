/*
 * Names a minion by id and a target point in map coordinates, with an optional permission string.
 */
package de.dorrevex.wap.common.communication;

/**
 * Sends a minion to a point on the map; the permission shows that the sender leads the minion's faction.
 */
public class MoveAction {

    private int minionId;
    private int targetX;
    private int targetY;
    /**
     * The constructors never set it, so it stays null until setPermissionString is called;
     * toString leaves it out.
     */
    private String permissionString;

    /**
     * Leaves every number at zero and the permission null.
     */
    public MoveAction() {}

    /**
     * No range check is done here; Interaction passes truncated map coordinates, and Minion's
     * target setters clamp them to the map.
     */
    public MoveAction(final int minionId, final int targetX, final int targetY) {
        super();
        this.minionId = minionId;
        this.targetX = targetX;
        this.targetY = targetY;
    }

    public int getMinionId() {
        return minionId;
    }

    public int getTargetX() {
        return targetX;
    }

    public int getTargetY() {
        return targetY;
    }

    public String getPermissionString() {
        return permissionString;
    }

    public void setPermissionString(final String permissionString) {
        this.permissionString = permissionString;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MoveAction [minionId=");
        builder.append(minionId);
        builder.append(", targetX=");
        builder.append(targetX);
        builder.append(", targetY=");
        builder.append(targetY);
        builder.append("]");
        return builder.toString();
    }
}
