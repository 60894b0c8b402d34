/*
 * Tests `Interaction` on a headless libGDX backend. A mocked window and a viewport of the same
 * 1080 by 720 size make screen and map coordinates equal. Four minions are put into a shared game
 * state, and every move order is collected in `moves`. `drag` plays a left press, drag and
 * release, and `rightClick` returns the sorted ids of the minions sent to the clicked point. The
 * tests cover frame selection, dropping minions that changed sides, clicks on nothing and on a
 * minion, and an observer.
 */
package de.calvenia.client.libgdx.frontend;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import de.calvenia.client.libgdx.settings.ClientSettingsImpl;
import de.calvenia.client.libgdx.sound.SoundManager;
import de.dorrevex.wap.common.CommonValues;
import de.dorrevex.wap.common.communication.MoveAction;
import de.dorrevex.wap.common.datamodel.Faction;
import de.dorrevex.wap.common.datamodel.GameState;
import de.dorrevex.wap.common.datamodel.MinionType;
import de.dorrevex.wap.common.gamefield.GameField;
import de.dorrevex.wap.common.gamefield.objects.Minion;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InteractionTest {

    private final GameState gameState = new GameState(new GameField(CommonValues.NUMBER_OF_ROWS, CommonValues.NUMBER_OF_COLUMNS));
    private final List<MoveAction> moves = new ArrayList<>();
    private final Viewport viewport = new FitViewport(1080, 720);

    @BeforeAll
    static void startHeadlessBackend() {
        // Starting the headless application fills libGDX's static fields, and the graphics are
        // then replaced by the fixed-size mock.
        new HeadlessApplication(new ApplicationAdapter() {});
        // a window of the map's size, so that screen and map coordinates are the same
        Gdx.graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return 1080;
            }

            @Override
            public int getHeight() {
                return 720;
            }
        };
    }

    private Interaction interaction(Faction faction) {
        // Resets the screen bounds and the camera each time, so the viewport maps pixels one to
        // one.
        viewport.setScreenBounds(0, 0, 1080, 720);
        ((OrthographicCamera) viewport.getCamera()).setToOrtho(false, 1080, 720);
        // Minions 0 and 1 of `PLAYER1` and minion 2 of `PLAYER2` lie in the frame dragged in the
        // first test. Minion 3 of `PLAYER1` stands apart at (600, 600).
        for (Minion minion : List.of(new Minion(0, 100, 100, Faction.PLAYER1, MinionType.PROPHET),
                new Minion(1, 150, 120, Faction.PLAYER1, MinionType.YOUNG_MAN),
                new Minion(2, 130, 110, Faction.PLAYER2, MinionType.YOUNG_MAN),
                new Minion(3, 600, 600, Faction.PLAYER1, MinionType.OLD_MAN))) {
            gameState.getMinions().put(minion.getId(), minion);
        }
        // The move sender is `moves::add`, so each order sent appears in the list.
        return new Interaction(faction, () -> gameState, new SoundManager(new ClientSettingsImpl()), viewport, moves::add);
    }

    private static void drag(Interaction interaction, int fromX, int fromY, int toX, int toY) {
        interaction.touchDown(fromX, fromY, 0, Input.Buttons.LEFT);
        interaction.touchDragged(toX, toY, 0);
        interaction.touchUp(toX, toY, 0, Input.Buttons.LEFT);
    }

    /** The minions that a right click at the point sent there, within libGDX's pixel rounding. */
    private List<Integer> rightClick(Interaction interaction, int x, int y) {
        moves.clear();
        interaction.touchDown(x, y, 0, Input.Buttons.RIGHT);
        for (MoveAction move : moves) {
            // Each order must aim within one pixel of the click, allowing for libGDX's rounding.
            assertEquals(x, move.getTargetX(), 1);
            assertEquals(y, move.getTargetY(), 1);
        }
        return moves.stream().map(MoveAction::getMinionId).sorted().collect(Collectors.toList());
    }

    @Test
    void aDraggedFrameSelectsOwnMinionsWhichARightClickSends() {
        Interaction interaction = interaction(Faction.PLAYER1);
        // The frame from (90, 90) to (160, 130) encloses minions 0, 1 and 2, but only the two of
        // `PLAYER1` are selected.
        drag(interaction, 90, 90, 160, 130);
        assertEquals(List.of(0, 1), rightClick(interaction, 500, 400));

        // Once minion 1 belongs to the enemy, `deselectLostMinions` removes it from the selection.
        gameState.getMinions().get(1).setFaction(Faction.PLAYER2);
        interaction.deselectLostMinions();
        assertEquals(List.of(0), rightClick(interaction, 300, 200));

        // A drag that starts and ends on the same point counts as a click. Clicking empty ground
        // clears the selection.
        drag(interaction, 600, 100, 600, 100); // a click on nothing
        assertEquals(List.of(), rightClick(interaction, 300, 200));

        drag(interaction, 600, 600, 600, 600); // a click on a minion
        assertEquals(List.of(3), rightClick(interaction, 300, 200));
    }

    @Test
    void anObserverSelectsNothing() {
        Interaction interaction = interaction(Faction.GREY);
        // As `GREY`, even a frame over the whole window selects nothing.
        drag(interaction, 0, 0, 1079, 719);
        assertEquals(List.of(), rightClick(interaction, 500, 400));
    }
}
