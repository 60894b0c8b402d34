/*
 * Draws the game map each frame. init builds the faction colours and loads one of three background
 * images chosen at random, so it must run before render and dispose. render paints the background,
 * then for every field of the game state a translucent border whose thickness and opacity grow
 * with the field's domination state. Fields whose faction is not GREY also get a faint fill inside
 * that border. dispose frees the background texture.
 */
package de.calvenia.client.libgdx.frontend;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.carrotsearch.hppc.cursors.ObjectObjectCursor;

import de.dorrevex.wap.common.CommonValues;
import de.dorrevex.wap.common.datamodel.Faction;
import de.dorrevex.wap.common.datamodel.GameFieldElementPosition;
import de.dorrevex.wap.common.datamodel.GameState;
import de.dorrevex.wap.common.gamefield.GameFieldElement;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * MapDrawer zeichnet die Map.
 */
public class MapDrawer {

    /**
     * Holds colours for PLAYER1, PLAYER2 and GREY; render uses only their r, g and b parts and
     * sets alpha itself.
     */
    private Map<Faction, Color> factionColors;
    private Texture background;

    public void init() {
        factionColors = new HashMap<Faction, Color>();
        initColors();

        Random rnd = new Random();
        // nextInt(3) gives 0 to 2, so the file is map/level1.png, map/level2.png or
        // map/level3.png.
        int level = rnd.nextInt(3) + 1;
        String filename = "map/level" + level + ".png";
        background = new Texture(Gdx.files.internal(filename));
    }

    public void dispose() {
        background.dispose();
    }

    private void initColors() {
        for (Faction f : Faction.values()) {
            switch (f) {
                case PLAYER1:
                    factionColors.put(Faction.PLAYER1, new Color(255.0f / 255.0f, 141.0f / 255.0f, 12.0f / 255.0f, 0.7372549f));
                    break;
                case PLAYER2:
                    factionColors.put(Faction.PLAYER2, new Color(12.0f / 255.0f, 126.0f / 255.0f, 255.0f / 255.0f, 0.7372549f));
                    break;
                case GREY:
                default:
                    // Any faction other than PLAYER1 or PLAYER2 stores this entry under GREY.
                    // Because render replaces the alpha, GREY borders still show as black at the
                    // fence alpha.
                    factionColors.put(Faction.GREY, new Color(0, 0, 0, 0));
                    break;
            }
        }
    }

    public void render(GameState gs, SpriteBatch batch, ShapeRenderer shapeRenderer) {
        batch.begin();
        // The background is drawn first and at the origin, so the shapes below lie on top of it.
        batch.draw(background, 0, 0);
        batch.end();

        // Blending must be on for the alpha values below to mix with the background; it is
        // switched off again once the shapes end.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,
                GL20.GL_ONE_MINUS_SRC_ALPHA);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        for (ObjectObjectCursor<GameFieldElementPosition, GameFieldElement> gf : gs.getGameField().getGameFieldMap()) {
            Rectangle rectangle = gf.value.getField();

            float domState = gf.value.getDominationState();
            Color color = factionColors.get(gf.value.getFieldFaction());

            // The sign of the domination state is dropped, so both directions look the same.
            // Example: -20 gives a fence 10 pixels thick with alpha 0.5, and ±40 reaches alpha 1.
            float fenceWidth = Math.abs(domState) / 2;
            float fenceAlpha = Math.abs(domState / 40);

            shapeRenderer.setColor(color.r, color.g, color.b, fenceAlpha);
            // The four rects are the bottom, right, top and left edges. flipY(rectangle.y) is the
            // field's top edge in libGDX coordinates, and subtracting HEIGHT_OF_MAP_ELEMENT gives
            // its bottom.
            shapeRenderer.rect(rectangle.x, FrontendUtils.flipY(rectangle.y) - CommonValues.HEIGHT_OF_MAP_ELEMENT, rectangle.width, fenceWidth);
            shapeRenderer.rect(rectangle.x + CommonValues.WIDTH_OF_MAP_ELEMENT - fenceWidth, FrontendUtils.flipY(rectangle.y) - CommonValues.HEIGHT_OF_MAP_ELEMENT, fenceWidth, rectangle.height);
            shapeRenderer.rect(rectangle.x, FrontendUtils.flipY(rectangle.y) - fenceWidth, rectangle.width, fenceWidth);
            shapeRenderer.rect(rectangle.x, FrontendUtils.flipY(rectangle.y) - CommonValues.HEIGHT_OF_MAP_ELEMENT, fenceWidth, rectangle.height);

            if (gf.value.getFieldFaction() != Faction.GREY) {
                shapeRenderer.setColor(color.r, color.g, color.b, 0.15f);
                // The fill is inset by fenceWidth on every side so it sits inside the border, with
                // its own fixed alpha of 0.15.
                shapeRenderer.rect(rectangle.x + fenceWidth, FrontendUtils.flipY(rectangle.y) + fenceWidth - CommonValues.HEIGHT_OF_MAP_ELEMENT, CommonValues.WIDTH_OF_MAP_ELEMENT - 2 * fenceWidth, CommonValues.HEIGHT_OF_MAP_ELEMENT - 2 * fenceWidth);
            }
        }


        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

    }
}
