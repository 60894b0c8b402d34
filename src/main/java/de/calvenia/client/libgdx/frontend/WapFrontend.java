/*
 * Holds the libgdx drawing state for one match and turns game-state snapshots into frames, sounds
 * and input handling. init loads textures and colors and builds the Interaction input handler and
 * the MinionAnimationManager around the same GameStateProvider; it must run before update, render
 * or dispose, which all use fields it assigns. update advances minion animations and, until a
 * winner is known, steps the game state and checks the winning condition; after that it counts
 * time toward the leave hint and freezes minions. render draws in layers: map, outer frame,
 * minions, selection box and optional debug lines, then either the countdown screen or the
 * conversation bars, score bar, names and winner text. winningFaction, leaveGameCounter and
 * countdownSoundPlayed are shared between update and render and are reset by init.
 */
package de.calvenia.client.libgdx.frontend;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.utils.viewport.Viewport;

import de.dorrevex.wap.common.CommonValues;
import de.dorrevex.wap.common.communication.GameInformation;
import de.dorrevex.wap.common.datamodel.Faction;
import de.dorrevex.wap.common.datamodel.GameState;
import de.dorrevex.wap.common.datamodel.GameStateProvider;
import de.dorrevex.wap.common.datamodel.conversation.Conversation;
import de.dorrevex.wap.common.gamefield.MoveActionHandler;
import de.dorrevex.wap.common.gamefield.objects.Minion;
import de.calvenia.client.libgdx.sound.SoundManager;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The libgdx based frontend facade.
 */
public class WapFrontend {

    private static final Logger LOG = LogManager.getLogger(WapFrontend.class);

    private MinionAnimationManager minions;
    private MapDrawer mapDrawer;
    private Interaction interactionManager;
    private Color conversationFrameColor;
    /**
     * Faction colors for PLAYER1 and PLAYER2; their alpha is raised briefly while the score bar is
     * drawn, and restored afterwards so names and conversation bars keep the original value.
     */
    private Color auraColor1, auraColor2;
    private Color nameBackgroundColor;
    private Color blackColor;
    private Color hotZone;

    private Texture frame;

    /**
     * Indexed as [myFaction.ordinal() - 1][start countdown], so only the two factions with ordinal
     * 1 and 2 have a row; render uses only columns 1 to 5 because it draws this screen only while
     * the countdown is above zero.
     */
    private Texture[][] waitingScreen;

    private GameState gameState;

    private Faction myFaction;

    private SoundManager soundManager;

    /**
     * Supplies the player names read on every render; can be replaced through setGameInformation.
     */
    GameInformation gameInformation;

    /**
     * Milliseconds, because update adds deltaInMillis to leaveGameCounter; the ESC hint appears
     * once the counter reaches this value.
     */
    private final int leaveGameCooldown = 3000;

    /**
     * Stops growing once it passes the cooldown, so it cannot grow without bound; with 16 ms steps
     * it ends at 3008.
     */
    private int leaveGameCounter = 0;

    /**
     * GREY means no winner yet; update switches from stepping the game to freezing minions once
     * this changes.
     */
    private Faction winningFaction = Faction.GREY;

    /**
     * Countdown values whose sound cue has already played, so each value sounds only once even
     * though render runs every frame.
     */
    private final Set<Integer> countdownSoundPlayed = new HashSet<>();

    private boolean moveLines = false;

    /**
     * Reused to measure name widths without allocating a layout each frame.
     */
    private final GlyphLayout glyphLayout = new GlyphLayout();

    /**
     * Initialize frontend from the given game state as basis.
     *
     * @param gsp
     *            the gamestate
     */
    public void init(GameStateProvider gsp, Faction faction, GameInformation gameInformation, SoundManager soundManager,
                     Viewport viewport, MoveActionHandler moveActionHandler) {
        this.gameState = gsp.getGameState();
        this.myFaction = faction;
        this.soundManager = soundManager;
        // Created before the animation manager, which receives it as a constructor argument.
        this.interactionManager = new Interaction(myFaction, gsp, soundManager, viewport, moveActionHandler);
        this.gameInformation = gameInformation;

        minions = new MinionAnimationManager(gsp, interactionManager);

        // initially set up sound triggers
        countdownSoundPlayed.clear();
        // Cleared here so a repeated init starts a new match with no winner, a zero leave timer
        // and all countdown sounds playable again.
        leaveGameCounter = 0;
        winningFaction = Faction.GREY;

        frame = new Texture(Gdx.files.internal("outer_frame.png"));
        mapDrawer = new MapDrawer();
        mapDrawer.init();

        auraColor1 = new Color(0xff8d0cff);
        auraColor2 = new Color(0x0072f3ff);
        conversationFrameColor = new Color(0x42ff7ac8);
        nameBackgroundColor = new Color(0x323232c8);
        hotZone = new Color(0x969696c8);
        blackColor = new Color(0x000000ff);

        // Two faction rows of six countdown steps; entries 0 and 1 of each row load the same
        // image.
        this.waitingScreen = new Texture[2][6];
        this.waitingScreen[0][0] = new Texture(Gdx.files.internal("screens/cooldown_orange_1.png"));
        this.waitingScreen[0][1] = new Texture(Gdx.files.internal("screens/cooldown_orange_1.png"));
        this.waitingScreen[0][2] = new Texture(Gdx.files.internal("screens/cooldown_orange_2.png"));
        this.waitingScreen[0][3] = new Texture(Gdx.files.internal("screens/cooldown_orange_3.png"));
        this.waitingScreen[0][4] = new Texture(Gdx.files.internal("screens/cooldown_orange_4.png"));
        this.waitingScreen[0][5] = new Texture(Gdx.files.internal("screens/startscreen_orange.png"));
        this.waitingScreen[1][0] = new Texture(Gdx.files.internal("screens/cooldown_blue_1.png"));
        this.waitingScreen[1][1] = new Texture(Gdx.files.internal("screens/cooldown_blue_1.png"));
        this.waitingScreen[1][2] = new Texture(Gdx.files.internal("screens/cooldown_blue_2.png"));
        this.waitingScreen[1][3] = new Texture(Gdx.files.internal("screens/cooldown_blue_3.png"));
        this.waitingScreen[1][4] = new Texture(Gdx.files.internal("screens/cooldown_blue_4.png"));
        this.waitingScreen[1][5] = new Texture(Gdx.files.internal("screens/startscreen_blue.png"));
    }

    /**
     * Releases the textures loaded by init.
     */
    public void dispose() {
        // Releases everything init created; calling this before init throws because the fields are
        // still null.
        minions.dispose();
        mapDrawer.dispose();
        frame.dispose();
        for (Texture[] screens : waitingScreen) {
            for (Texture screen : screens) {
                screen.dispose();
            }
        }
    }

    public void addMinion(Minion m) {
        this.minions.addMinion(m);
    }

    /**
     * Update frontend.
     *
     * @param deltaInMillis
     *            time movement of time for the local game session since last
     *            update was called.
     * @param gameState the updated gamefield
     */
    public void update(int deltaInMillis, GameState gameState) {
        // Animations are updated from the new snapshot first, then the interaction manager is told
        // to deselect lost minions, before the snapshot replaces the stored one used by render.
        minions.update(deltaInMillis, gameState);
        interactionManager.deselectLostMinions();
        this.gameState = gameState;

        // The frontend itself steps the game state, and only after the start countdown has reached
        // 0; the first non-GREY result from checkWinningCondition moves all later updates into the
        // else branch.
        if (winningFaction == Faction.GREY) {
            if (gameState.getStartCountdown() == 0) {
                gameState.update(deltaInMillis);
                this.winningFaction = gameState.checkWinningCondition();
            }
        } else {
            if (leaveGameCounter <= leaveGameCooldown) {
               leaveGameCounter += deltaInMillis;
            }
            // freeze minions
            for (Minion mini : gameState.getMinions().values()) {
                // Called on every update after the win, so minions stay frozen even if something
                // sets them moving again.
                mini.dontMove();
            }
        }

    }

    /**
     * render the current frontend state.
     *
     * @param spriteBatch
     *            rendered that is used to draw.
     * @param shapeRenderer
     *            used for debug and conversation frames etc.
     */
    public void render(final SpriteBatch spriteBatch, final ShapeRenderer shapeRenderer, final BitmapFont font) {
        // Draw order matters: later layers are drawn over earlier ones, so the frame covers the
        // map edges and minions appear above both.
        mapDrawer.render(gameState, spriteBatch, shapeRenderer);
        spriteBatch.begin();
        spriteBatch.draw(frame, 0, 0);
        spriteBatch.end();
        minions.render(spriteBatch, shapeRenderer);
        renderSelectionFrame(shapeRenderer);
        // Debug mode draws a red line from each minion to its target; y values pass through flipY
        // to convert game coordinates to screen coordinates.
        if (moveLines) { // Debugging of the movement line
            shapeRenderer.begin(ShapeType.Line);
            shapeRenderer.setColor(Color.RED);
            for (Minion m : gameState.getMinions().values()) {
                shapeRenderer.line(m.getX(), FrontendUtils.flipY(m.getY()), m.getTargetPosX(),
                        FrontendUtils.flipY(m.getTargetPosY()));
            }
            shapeRenderer.end();
        }

        // While the countdown is positive, only the start screen and its sounds are drawn;
        // conversations, names and the score bar wait until it reaches 0.
        if (gameState.getStartCountdown() > 0) {
            // render start screen
            if (!Faction.GREY.equals(myFaction)) {
                spriteBatch.begin();
                // Example: a faction with ordinal 2 at countdown 3 draws waitingScreen[1][3].
                spriteBatch.draw(waitingScreen[myFaction.ordinal() - 1][gameState.getStartCountdown()], 0, 0);
                spriteBatch.end();
            }
            // trigger sound cues
            if (!countdownSoundPlayed.contains(gameState.getStartCountdown())) {
                countdownSoundPlayed.add(gameState.getStartCountdown());
                soundManager.playSound(SoundManager.Sounds.GAME_COUNTDOWN_4_TO_1);
            }
        } else if (gameState.getStartCountdown() == 0) {
            // render conversations
            renderConversations(gameState, shapeRenderer);
            // render names and winning condition bar
            renderNamesAndWinningBar(spriteBatch, shapeRenderer, font);
            // trigger sound cues
            if (!countdownSoundPlayed.contains(gameState.getStartCountdown())) {
                countdownSoundPlayed.add(gameState.getStartCountdown());
                soundManager.playSound(SoundManager.Sounds.GAME_COUNTDOWN_0);
            }

            // The winner text is drawn twice, black offset by 3 pixels as a shadow and then white
            // on top.
            if (winningFaction != Faction.GREY) {
                spriteBatch.begin();
                // The scale stays at 3 after this frame; the next call to renderNamesAndWinningBar
                // sets it back to 0.8 before drawing names.
                font.getData().setScale(3);
                font.setColor(Color.BLACK);
                String colorString = winningFaction.getColor().toUpperCase();
                font.draw(spriteBatch, colorString + " is prophet!", 323, FrontendUtils.flipY(323));
                font.setColor(Color.WHITE);
                font.draw(spriteBatch, colorString + " is prophet!", 320, FrontendUtils.flipY(320));

                // The ESC hint appears only after leaveGameCounter has reached the 3000 ms
                // cooldown.
                if (leaveGameCounter >= leaveGameCooldown) {
                    font.setColor(Color.BLACK);
                    font.draw(spriteBatch, "(press ESC key to continue)", 323, FrontendUtils.flipY(403));
                    font.setColor(Color.WHITE);
                    font.draw(spriteBatch, "(press ESC key to continue)", 320, FrontendUtils.flipY(400));
                }

                spriteBatch.end();
            }
        }
    }


    private void renderNamesAndWinningBar(final SpriteBatch spriteBatch, final ShapeRenderer shapeRenderer, final BitmapFont font) {
        // Distance from the left edge where the score bar starts; mirrored on the right at 2 * 540
        // - 230 = 850.
        int barOffset = 230;

        // Render background for the bar and text (shape renderer / filled)

        Gdx.gl.glEnable(GL20.GL_BLEND);
        // Blending is enabled so the translucent colors show the map beneath; it is disabled again
        // after the filled shapes end.
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        shapeRenderer.begin(ShapeType.Filled);
        shapeRenderer.setColor(nameBackgroundColor);
        shapeRenderer.rect(16, FrontendUtils.flipY(16), 1048, 16); // background
        // bar
        float winningCondition = CommonValues.getNumberOfFieldsToWin();
        // The counts are unboxed from the map, so a faction missing from it throws a
        // NullPointerException.
        float player1Points = gameState.getGameField().getGameFieldFactionCountMap().get(Faction.PLAYER1);
        float player2Points = gameState.getGameField().getGameFieldFactionCountMap().get(Faction.PLAYER2);
        // 540 is the bar's center, so each side spans 540 - 230 = 310 pixels from its outer edge
        // toward the middle.
        int maxWidth = 540;
        shapeRenderer.setColor(hotZone);
        // hot zone filling
        shapeRenderer.rect(barOffset, FrontendUtils.flipY(12), maxWidth * 2 - barOffset * 2, 5);
        shapeRenderer.setColor(conversationFrameColor);
        // A 4 pixel marker centered on x = 540 marks the meeting point of both bars.
        shapeRenderer.rect(maxWidth - 2, FrontendUtils.flipY(14), 4, 9);

	    float savedAlpha = auraColor1.a;
	    // Alpha grows with progress and is capped at 1; with 50 of 100 fields needed it is 0.3 +
	    // 0.5 = 0.8.
	    auraColor1.a = Math.min(1.0f, 0.3f + (player1Points / winningCondition));
        shapeRenderer.setColor(auraColor1);
        // Example: 50 of 100 fields gives 0.5 * 310 = 155 pixels, growing rightward from x = 230.
        int barWidth1 = (int) ((player1Points / winningCondition) * (maxWidth - barOffset));
        shapeRenderer.rect(barOffset, FrontendUtils.flipY(14), barWidth1, 9); // TODO add function to calculate relative width
	    auraColor1.a = savedAlpha;

	    savedAlpha = auraColor2.a;
	    auraColor2.a = Math.min(1.0f, 0.3f + (player2Points / winningCondition));
        shapeRenderer.setColor(auraColor2);
        int barWidth2 = (int) ((player2Points / winningCondition) * (maxWidth - barOffset));
        // PLAYER2 grows leftward from x = 850; with a width of 155 the rectangle starts at 1080 -
        // 155 - 230 = 695.
        shapeRenderer.rect(maxWidth * 2 - barWidth2 - barOffset, FrontendUtils.flipY(14), barWidth2, 9);
	    auraColor2.a = savedAlpha;

        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

        // render player names (sprite batch / font)

        // black shadow first, then the faction colored name
        spriteBatch.begin();
        font.getData().setScale(0.8f);

        // The measured width right-aligns PLAYER1's name so that it ends 10 pixels before the bar
        // starts.
        glyphLayout.setText(font,gameInformation.getPlayerNames().get(Faction.PLAYER1));
        float nameWidth = glyphLayout.width;

        font.setColor(blackColor);
        // The black shadow sits one pixel left and one pixel lower than the colored name drawn
        // after it.
        font.draw(spriteBatch, gameInformation.getPlayerNames().get(Faction.PLAYER1), (barOffset - nameWidth - 10), FrontendUtils.flipY(4));
        font.setColor(auraColor1);
        font.draw(spriteBatch, gameInformation.getPlayerNames().get(Faction.PLAYER1), (barOffset - nameWidth - 9), FrontendUtils.flipY(3));

        font.setColor(blackColor);
        // PLAYER2's name starts 10 pixels right of the bar's right end at 850.
        font.draw(spriteBatch, gameInformation.getPlayerNames().get(Faction.PLAYER2), maxWidth * 2 - barOffset + 10, FrontendUtils.flipY(4));
        font.setColor(auraColor2);
        font.draw(spriteBatch, gameInformation.getPlayerNames().get(Faction.PLAYER2), maxWidth * 2 - barOffset + 11, FrontendUtils.flipY(3));

        spriteBatch.end();
    }

    /**
     * Render the Selection frame in case the user is on her/his way to (after) select a group.
     *
     * @param shapeRenderer
     *            not null.
     */
    private void renderSelectionFrame(final ShapeRenderer shapeRenderer) {
        // The rectangle is drawn only while a drag selection is in progress.
        if (interactionManager.currentMouseState == Interaction.SelectionState.SELECTING) {
            shapeRenderer.begin(ShapeType.Line);
            shapeRenderer.setColor(conversationFrameColor);
            // Height is start.y minus end.y because y is flipped for the screen, while width uses
            // x directly.
            shapeRenderer.rect(interactionManager.getSelectionStart().x,
                    FrontendUtils.flipY(interactionManager.getSelectionStart().y),
                    interactionManager.getSelectionEnd().x - interactionManager.getSelectionStart().x,
                    interactionManager.getSelectionStart().y - interactionManager.getSelectionEnd().y);
            shapeRenderer.end();
        }
    }

    private void renderConversations(final GameState gs, final ShapeRenderer shapeRenderer) {
        // Height of each conversation bar; each faction's share fills one half of it.
        float height = 20.0f;

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        shapeRenderer.begin(ShapeType.Filled);

        for (Conversation conversation : gs.getIdConversationMap().values()) {
            float minX = Float.MAX_VALUE;
            float maxX = Float.MIN_VALUE;
            float minY = Float.MAX_VALUE;
            float maxY = Float.MIN_VALUE;
            // Builds a box around all participants; the top edge sits 20 pixels plus half a minion
            // height above each minion, and the bottom edge a full minion height below it.
            for (Minion minion : conversation.getParticipants()) {
                if (minion.getX() < minX)
                    minX = minion.getX();
                if (minion.getX() > maxX)
                    maxX = minion.getX();
                if (minion.getY() - height - minion.getMinionType().getHeight() / 2.0f < minY)
                    minY = minion.getY() - height - minion.getMinionType().getHeight() / 2.0f;
                if (minion.getY() + minion.getMinionType().getHeight() > maxY)
                    maxY = minion.getY() + minion.getMinionType().getHeight();
            }
            // Bars are at least 100 pixels wide. Example: minX 200 and maxX 260 give width 100 and
            // barX 180, centered on 230.
            float width = Math.max(100, maxX - minX);
            float barX = (minX + maxX) / 2 - width / 2;
            // If the bar would come within 36 pixels of the top edge, which covers the 16 pixel
            // name strip, it is placed at the bottom of the box instead.
            float barY = (minY < height + 16) ? maxY : minY;
            shapeRenderer.setColor(conversationFrameColor);
            // A 2 pixel border in the frame color surrounds the bar.
            shapeRenderer.rect(barX - 2, FrontendUtils.flipY(barY) - 2, width + 4, height + 4);
            shapeRenderer.setColor(auraColor1);
            // Fill widths are the bar width multiplied by each faction's percentage as returned;
            // PLAYER1 fills the half at flipY(barY) and PLAYER2 the half above it.
            shapeRenderer.rect(barX, FrontendUtils.flipY(barY), width * conversation.getConversationOverview().getPlayer1Percentage(), height / 2);
            shapeRenderer.setColor(auraColor2);
            shapeRenderer.rect(barX, FrontendUtils.flipY(barY) + height / 2, width * conversation.getConversationOverview().getPlayer2Percentage(), height / 2);
        }

        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    public void deselectMinion() {
        // Passes the call on to the interaction manager, which holds the selection.
        interactionManager.deselectMinion();
    }

    /**
     * Activate/deactivate drawing target lines. For debugging.
     */
    public void toggleMoveLines() {
        this.moveLines = !this.moveLines;
    }

    /**
     * @return the input processor reference.
     */
    public InputProcessor getInputProcessor() {
        // The Interaction object is both the input processor and the holder of selection state
        // that render reads.
        return this.interactionManager;
    }

    public void setGameInformation(final GameInformation gameInformation) {
        // Player names are read from this object on every render, so a replacement takes effect on
        // the next frame.
        this.gameInformation = gameInformation;
    }
}
