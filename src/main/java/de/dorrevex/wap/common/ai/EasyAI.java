/*
 * Moves each PLAYER2 minion at random. A minion gets a new target anywhere on the map when it is
 * within 2 units of its current target on both axes, or by a 0.0002 chance on any update.
 */
package de.dorrevex.wap.common.ai;

import de.dorrevex.wap.common.CommonValues;
import de.dorrevex.wap.common.datamodel.Faction;
import de.dorrevex.wap.common.datamodel.GameState;
import de.dorrevex.wap.common.gamefield.objects.Minion;

import java.util.Random;

public class EasyAI implements AI{

    private int rows;
    private int columns;
    
    @Override
    public void update(GameState gs) {
        for (Minion m : gs.getMinions().values()) {
            if(m.getFaction() == Faction.PLAYER2){
                Random r = new Random();
                if((Math.abs(m.getX() - m.getTargetPosX()) < 2 && Math.abs(m.getY() - m.getTargetPosY()) < 2) ||  r.nextFloat() <  0.0002f){
                    // Targets span columns times 180 by rows times 180, so 6 by 4 gives x from 0
                    // to 1079 and y from 0 to 719. init must run first, because a zero size makes
                    // nextInt throw.
                    m.setTargetPosX(r.nextInt(columns*CommonValues.WIDTH_OF_MAP_ELEMENT));
                    m.setTargetPosY(r.nextInt(rows*CommonValues.HEIGHT_OF_MAP_ELEMENT));
                }
            }
        }
    }

    @Override
    public String getName() {
        return "easy prophet";
    }

    @Override
    public void init(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }
}
