/*
 * Computer opponent contract: init supplies the grid size, and update acts on a GameState.
 */
package de.dorrevex.wap.common.ai;

import de.dorrevex.wap.common.datamodel.GameState;

public interface AI {
    
    public void init(int rows, int columns);
    
    public void update(GameState gs);

    public String getName();
}
