/*
 * Static helpers for screen placement: one picks a faction's starting point on a 1080 by 720
 * field, and the other turns a top-left y into the bottom-left y that libGDX draws with.
 */
package de.calvenia.client.libgdx.frontend;

import de.dorrevex.wap.common.datamodel.Faction;

import java.awt.Point;

public class FrontendUtils {

    public static Point calculateStartingPoint(Faction faction) {
        int x = 0;
        int y = 0;
        if (faction == Faction.PLAYER1) {
            x = 90;
            y = 90;
        } else if (faction == Faction.PLAYER2) {
            x = 990;
            y = 630;
        } else {
            x = 540;
            y = 360;
        }
        return new Point(x, y);
    }

    public static float flipY(float yFromTopLeft) {
        // Example: 90 from the top becomes 630.
        return 720 - yFromTopLeft;
    }

}
