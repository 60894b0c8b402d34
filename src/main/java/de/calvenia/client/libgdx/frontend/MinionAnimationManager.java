/*
 * Draws the minions of the latest state. `addMinion` loads one picture per minion type, `update`
 * swaps in the newest state, and `render` draws each minion centred on its position in its
 * faction's tint, followed by yellow rings around the minions that the `Interaction` reports as
 * selected. `render` expects the picture of every type it meets to have been loaded through
 * `addMinion`.
 */
package de.calvenia.client.libgdx.frontend;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import de.dorrevex.wap.common.datamodel.Faction;
import de.dorrevex.wap.common.datamodel.GameState;
import de.dorrevex.wap.common.datamodel.GameStateProvider;
import de.dorrevex.wap.common.datamodel.MinionType;
import de.dorrevex.wap.common.gamefield.objects.Minion;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws the minions of the current state, each with its type's picture tinted in its faction's colour.
 */
public class MinionAnimationManager {

    /**
     * Packed RGBA tints, one for each of the three factions.
     */
    private static final Map<Faction, Color> FACTION_COLORS = new EnumMap<>(Map.of(
            Faction.GREY, new Color(0xb4b4b4ff),
            Faction.PLAYER1, new Color(0xff8d0cff),
            Faction.PLAYER2, new Color(0x0c7effff)));

    /**
     * One texture per type, shared by all minions of that type and released in `dispose`.
     */
    private final Map<MinionType, Texture> pictures = new EnumMap<>(MinionType.class);
    private final Interaction interaction;
    private GameState gameState;

    public MinionAnimationManager(GameStateProvider gameStateProvider, Interaction interaction) {
        // The provider's state is used until the first `update`.
        this.gameState = gameStateProvider.getGameState();
        this.interaction = interaction;
    }

    /**
     * Loads the picture of the minion's type.
     */
    public void addMinion(Minion minion) {
        // Loads a texture only the first time a type appears. The path uses the lowercased enum
        // name, so `OLD_MAN` becomes `minions/old_man.png`.
        pictures.computeIfAbsent(minion.getMinionType(),
                type -> new Texture(Gdx.files.internal("minions/" + type.name().toLowerCase() + ".png")));
    }

    public void update(int deltaInMillis, GameState gameState) {
        this.gameState = gameState;
    }

    public void render(SpriteBatch spriteBatch, ShapeRenderer shapeRenderer) {
        spriteBatch.begin();
        for (Minion minion : gameState.getMinions().values()) {
            Texture picture = pictures.get(minion.getMinionType());
            spriteBatch.setColor(FACTION_COLORS.get(minion.getFaction()));
            // Subtracting half the picture's size centres it on the minion, using the flipped y.
            spriteBatch.draw(picture, minion.getX() - picture.getWidth() / 2f, FrontendUtils.flipY(minion.getY()) - picture.getHeight() / 2f);
        }
        // Resets the tint so that later users of the shared batch draw untinted.
        spriteBatch.setColor(Color.WHITE);
        spriteBatch.end();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(Color.YELLOW);
        for (Minion minion : gameState.getMinions().values()) {
            if (interaction.isSelected(minion)) {
                // The ring radius is half the type's height plus 4 pixels. For example a prophet
                // of height 48 gets 28.
                shapeRenderer.circle(minion.getX(), FrontendUtils.flipY(minion.getY()), minion.getMinionType().getHeight() / 2f + 4);
            }
        }
        shapeRenderer.end();
    }

    public void dispose() {
        pictures.values().forEach(Texture::dispose);
    }
}
