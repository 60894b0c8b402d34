/*
 * Turns mouse input into minion selection and move orders for the player's own faction. A left
 * press starts a frame at the pointer, and drags move its far corner. The left release replaces
 * the selection with the ids of own minions inside the frame, widened by HIT_RADIUS. A right press
 * then sends one MoveAction per selected id to the MoveActionHandler. Screen points pass through
 * toMap before any comparison, and the selection is kept only by id, so deselectLostMinions has to
 * run against each new state to drop stale ids.
 */
package de.calvenia.client.libgdx.frontend;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.Viewport;

import de.calvenia.client.libgdx.sound.SoundManager;
import de.dorrevex.wap.common.communication.MoveAction;
import de.dorrevex.wap.common.datamodel.Faction;
import de.dorrevex.wap.common.datamodel.GameStateProvider;
import de.dorrevex.wap.common.gamefield.MoveActionHandler;
import de.dorrevex.wap.common.gamefield.objects.Minion;

import java.util.HashSet;
import java.util.Set;

/**
 * The player's mouse: the left button selects own minions by click or dragged frame, the right button sends them.
 */
public class Interaction extends InputAdapter {

    public enum SelectionState {
        IDLE, SELECTING
    }

    /** how far from a minion's centre a click or frame still hits it */
    private static final float HIT_RADIUS = 20;

    /**
     * SELECTING only between a left press and its left release; touchDragged and touchUp ignore
     * events outside that span.
     */
    SelectionState currentMouseState = SelectionState.IDLE;

    private final Faction faction;
    private final GameStateProvider gameStateProvider;
    private final SoundManager soundManager;
    private final Viewport viewport;
    private final MoveActionHandler moveActionHandler;
    private final Vector2 selectionStart = new Vector2();
    private final Vector2 selectionEnd = new Vector2();
    // states are replaced on every update, so minions are kept by id
    private final Set<Integer> selectedMinionIds = new HashSet<>();

    public Interaction(Faction faction, GameStateProvider gameStateProvider, SoundManager soundManager, Viewport viewport,
                       MoveActionHandler moveActionHandler) {
        this.faction = faction;
        this.gameStateProvider = gameStateProvider;
        this.soundManager = soundManager;
        this.viewport = viewport;
        this.moveActionHandler = moveActionHandler;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // A GREY faction never starts a frame, so it can never select and its right clicks find an
        // empty selection. Returning true tells libGDX the event was handled; false passes it on.
        if (button == Input.Buttons.LEFT && faction != Faction.GREY) {
            selectionStart.set(toMap(screenX, screenY));
            // Starting with a zero-sized frame makes a plain click work: a click at (100, 100)
            // covers own minions whose x and y both lie between 80 and 120.
            selectionEnd.set(selectionStart);
            currentMouseState = SelectionState.SELECTING;
            return true;
        } else if (button == Input.Buttons.RIGHT && !selectedMinionIds.isEmpty()) {
            Vector2 target = toMap(screenX, screenY);
            for (Integer id : selectedMinionIds) {
                // Targets are truncated to int, so a point at (123.7, 45.2) is sent as (123, 45).
                // The move sound below plays once, however many minions are sent.
                moveActionHandler.handleMoveAction(new MoveAction(id, (int) target.x, (int) target.y));
            }
            soundManager.playSound(SoundManager.Sounds.MOVE_MINION);
            return true;
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Drags without a preceding left press, such as right-button drags, are passed on
        // unhandled.
        if (currentMouseState != SelectionState.SELECTING) {
            return false;
        }
        selectionEnd.set(toMap(screenX, screenY));
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (button != Input.Buttons.LEFT || currentMouseState != SelectionState.SELECTING) {
            return false;
        }
        selectionEnd.set(toMap(screenX, screenY));
        currentMouseState = SelectionState.IDLE;
        Set<Integer> hit = new HashSet<>();
        // The frame's corners may lie in any order, so min and max give its bounds before each
        // side is widened by HIT_RADIUS.
        for (Minion minion : gameStateProvider.getGameState().getMinions().values()) {
            if (minion.getFaction() == faction
                    && minion.getX() >= Math.min(selectionStart.x, selectionEnd.x) - HIT_RADIUS
                    && minion.getX() <= Math.max(selectionStart.x, selectionEnd.x) + HIT_RADIUS
                    && minion.getY() >= Math.min(selectionStart.y, selectionEnd.y) - HIT_RADIUS
                    && minion.getY() <= Math.max(selectionStart.y, selectionEnd.y) + HIT_RADIUS) {
                hit.add(minion.getId());
            }
        }
        // Releasing over no own minion clears the whole selection; a hit replaces the old
        // selection rather than adding to it.
        if (hit.isEmpty()) {
            deselectMinion();
        } else {
            selectedMinionIds.clear();
            selectedMinionIds.addAll(hit);
            soundManager.playSound(SoundManager.Sounds.SELECT_MINION);
        }
        return true;
    }

    /**
     * @return a point on the screen in map coordinates, y from the top
     */
    private Vector2 toMap(int screenX, int screenY) {
        // unproject writes into the vector it is given and returns it, so set returns that same
        // object with only y flipped.
        Vector2 world = viewport.unproject(new Vector2(screenX, screenY));
        return world.set(world.x, FrontendUtils.flipY(world.y));
    }

    /**
     * The deselect sound plays even when nothing was selected, for example after a left click on
     * empty ground.
     */
    public void deselectMinion() {
        selectedMinionIds.clear();
        soundManager.playSound(SoundManager.Sounds.DESELECT_MINION);
    }

    /**
     * Drops selected minions that have changed their faction or are gone.
     */
    public void deselectLostMinions() {
        selectedMinionIds.removeIf(id -> {
            Minion minion = gameStateProvider.getGameState().getMinions().get(id);
            return minion == null || minion.getFaction() != faction;
        });
    }

    public boolean isSelected(Minion minion) {
        return selectedMinionIds.contains(minion.getId());
    }

    /**
     * Returns the live vector, not a copy, so a caller sees it change during a drag.
     */
    public Vector2 getSelectionStart() {
        return selectionStart;
    }

    public Vector2 getSelectionEnd() {
        return selectionEnd;
    }
}
