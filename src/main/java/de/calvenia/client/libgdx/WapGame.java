/*
 * Runs the client: a lobby listing the server's players and games, and the game the player
 * creates, joins or observes. `create` loads the settings and builds the drawing objects and the
 * server connector. It registers this object for connection and state callbacks and schedules
 * `poll` once a second on the single `network` thread. Keys in the lobby hand a join call to that
 * same thread through `enterGame`. `enterGame` stores the game information, the state and finally
 * the faction. `render` sees the faction, builds a `WapFrontend` on the render thread and then
 * drives it each frame. The volatile fields carry values written off the render thread to
 * `render`, and a null `faction` means the player is in the lobby.
 */
package de.calvenia.client.libgdx;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import de.calvenia.client.libgdx.frontend.FrontendUtils;
import de.calvenia.client.libgdx.frontend.WapFrontend;
import de.calvenia.client.libgdx.settings.ClientSettings;
import de.calvenia.client.libgdx.settings.SettingsPersistenceHelper;
import de.calvenia.client.libgdx.sound.SoundManager;
import de.dorrevex.wap.common.ProphetProperties;
import de.dorrevex.wap.common.communication.GameInformation;
import de.dorrevex.wap.common.datamodel.Faction;
import de.dorrevex.wap.common.datamodel.GameState;
import de.dorrevex.wap.common.datamodel.GameStateProvider;
import de.dorrevex.wap.common.gamefield.objects.Minion;
import de.dorrevex.wap.common.server.KryonetServerConnector;
import de.dorrevex.wap.common.server.ProphetConnector;
import de.dorrevex.wap.common.server.VersionMismatchException;

import java.io.IOException;
import java.util.Collections;
import java.util.SortedSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The game: a lobby of the server's players and games, and the game that the player creates, joins or observes.
 */
public class WapGame extends ApplicationAdapter
        implements GameStateProvider, ProphetConnector.ConnectionStateListener, ProphetConnector.GameStateUpdateListener {

    private static final Logger LOG = LogManager.getLogger(WapGame.class);

    private final SettingsPersistenceHelper settingsPersistenceHelper = new SettingsPersistenceHelper();
    // remote calls wait for their answers, so they run here and not in the render thread
    private final ScheduledExecutorService network = Executors.newSingleThreadScheduledExecutor();
    /**
     * libGDX hands a key to the processors in order until one returns true. The key handler added
     * in `create` comes first, so a key it declines reaches the frontend's processor, which is
     * added behind it during a game.
     */
    private final InputMultiplexer input = new InputMultiplexer();
    /**
     * The host comes from the system property `wap.server`, or `localhost` by default, and is also
     * used in the status texts.
     */
    private final String server = System.getProperty("wap.server", "localhost");

    private ClientSettings settings;
    private SoundManager soundManager;
    private SpriteBatch spriteBatch;
    private ShapeRenderer shapeRenderer;
    private BitmapFont font;
    private Viewport viewport;
    private KryonetServerConnector connector;
    private WapFrontend frontend;

    /**
     * Shown in the lobby and, during a game, drawn over the field while disconnected.
     */
    private volatile String status = "Connecting...";
    private volatile SortedSet<String> players = Collections.emptySortedSet();
    private volatile SortedSet<GameInformation> openGames = Collections.emptySortedSet();
    private volatile SortedSet<GameInformation> runningGames = Collections.emptySortedSet();
    private volatile int ping;
    /**
     * Null while in the lobby. It is set only after `gameInformation` and `gameState`, so code
     * that sees a faction can rely on both.
     */
    private volatile Faction faction;
    private volatile GameInformation gameInformation;
    private volatile GameState gameState;

    @Override
    public void create() {
        settings = settingsPersistenceHelper.loadSettings();
        if (settings.isFullScreenMode()) {
            Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
        }
        soundManager = new SoundManager(settings);
        spriteBatch = new SpriteBatch();
        shapeRenderer = new ShapeRenderer();
        font = new BitmapFont();
        // All drawing uses 1080 by 720 world units, scaled to fit the window.
        viewport = new FitViewport(1080, 720);

        try {
            // The ports come from the system properties `wap.tcpPort` and `wap.udpPort`, with the
            // connector's defaults otherwise. The client version passed along is read by
            // `ProphetProperties`.
            connector = new KryonetServerConnector(server,
                    Integer.getInteger("wap.tcpPort", KryonetServerConnector.DEFAULT_TCP_PORT),
                    Integer.getInteger("wap.udpPort", KryonetServerConnector.DEFAULT_UDP_PORT),
                    Executors.newSingleThreadExecutor(), new ProphetProperties().getVersion());
        } catch (IOException e) {
            // Failing to read the version aborts the start of the application.
            throw new GdxRuntimeException("prophet.properties is missing", e);
        }
        // The casts pick the listener overload for each interface, because this class implements
        // both.
        connector.addListener((ProphetConnector.ConnectionStateListener) this);
        connector.addListener((ProphetConnector.GameStateUpdateListener) this);

        input.addProcessor(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                return handleKey(keycode);
            }
        });
        Gdx.input.setInputProcessor(input);
        // The first poll runs at once, and each later one starts a second after the previous one
        // finished, so a slow connect never overlaps the next poll.
        network.scheduleWithFixedDelay(this::poll, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Connects while not connected (which rejoins a running game), and fetches what the lobby or the names bar show.
     */
    private void poll() {
        try {
            // A failed connect lands in the catch blocks and is retried by the next scheduled
            // poll.
            if (!connector.isConnected()) {
                connector.connect();
            }
            if (faction == null) {
                players = connector.getPlayersOnServer(settings.getPlayerName());
                openGames = connector.listOpenGames();
                runningGames = connector.listRunningGames();
                ping = connector.getPing();
            } else if (gameInformation.getPlayerNames().size() < 2 && gameState.getStartCountdown() < GameState.WAITING_FOR_OPPONENT) {
                gameInformation = connector.getGameInformation();
            }
            status = "Connected to " + server;
        } catch (VersionMismatchException e) {
            status = "Incompatible server: " + e.getMessage();
        } catch (Exception e) {
            LOG.debug("Server not reachable", e);
            status = "No server at " + server + " (" + e.getMessage() + "), retrying...";
        }
    }

    /**
     * Runs the join call on the network thread, because it waits for the server. The faction is
     * assigned last, since `render` and `poll` treat a non-null faction as the sign that
     * information and state are both present. On failure the faction stays null and the lobby
     * stays on screen with the error as status.
     */
    private void enterGame(Callable<Faction> join) {
        network.execute(() -> {
            try {
                Faction joined = join.call();
                gameInformation = connector.getGameInformation();
                gameState = connector.getCurrentGameState();
                faction = joined;
            } catch (Exception e) {
                LOG.warn("Unable to enter the game", e);
                status = "Unable to enter the game: " + e.getMessage();
            }
        });
    }

    private boolean handleKey(int keycode) {
        switch (keycode) {
            case Input.Keys.ESCAPE:
                // After a win (any result other than `GREY`), Escape drops the frontend and clears
                // the faction. That returns to the lobby, and `poll` fetches lobby data again.
                // Before a win it only clears the selection.
                if (frontend != null && gameState.checkWinningCondition() != Faction.GREY) {
                    // the connector has left the won game by itself
                    input.removeProcessor(frontend.getInputProcessor());
                    frontend.dispose();
                    frontend = null;
                    faction = null;
                } else if (frontend != null) {
                    frontend.deselectMinion();
                }
                return true;
            case Input.Keys.L:
                if (frontend != null) {
                    frontend.toggleMoveLines();
                }
                return true;
            case Input.Keys.M:
                settings.setMusicOn(!settings.isMusicOn());
                soundManager.setMusicEnabled(settings.isMusicOn());
                settingsPersistenceHelper.saveSettings(settings);
                return true;
            case Input.Keys.UP:
            case Input.Keys.DOWN:
                // Each press moves the volume by 0.1, clamped to 0..1. For example 0.95 + 0.1 =
                // 1.05 becomes 1, then the new value is applied and saved.
                float step = keycode == Input.Keys.UP ? 0.1f : -0.1f;
                settings.setVolume(Math.max(0f, Math.min(1f, settings.getVolume() + step)));
                soundManager.setVolume(settings.getVolume());
                settingsPersistenceHelper.saveSettings(settings);
                return true;
            default:
                break;
        }
        // The lobby keys below only work outside a game. Returning false lets the frontend's
        // processor take the key.
        if (faction != null) {
            return false;
        }
        if (keycode == Input.Keys.C) {
            enterGame(() -> connector.createGame(settings.getPlayerName()));
        } else if (keycode == Input.Keys.J && !openGames.isEmpty()) {
            // The lambda reads the sorted set again when it runs on the network thread and joins
            // its first entry.
            enterGame(() -> connector.joinGame(openGames.first().getGameId(), settings.getPlayerName()));
        } else if (keycode == Input.Keys.O && !runningGames.isEmpty()) {
            enterGame(() -> connector.observeGame(runningGames.first().getGameId()));
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void render() {
        ScreenUtils.clear(0, 0, 0, 1);
        viewport.apply();
        spriteBatch.setProjectionMatrix(viewport.getCamera().combined);
        shapeRenderer.setProjectionMatrix(viewport.getCamera().combined);
        // Built on the render thread, once, when `enterGame` has set a faction. Every minion of
        // the current state is handed to the new frontend.
        if (faction != null && frontend == null) {
            frontend = new WapFrontend();
            frontend.init(this, faction, gameInformation, soundManager, viewport, connector);
            for (Minion minion : gameState.getMinions().values()) {
                frontend.addMinion(minion);
            }
            input.addProcessor(frontend.getInputProcessor());
        }
        if (frontend == null) {
            renderLobby();
            return;
        }
        // After a win the frontend's processor is removed on every frame, so no further orders are
        // given.
        if (gameState.checkWinningCondition() != Faction.GREY) {
            input.removeProcessor(frontend.getInputProcessor());
        }
        frontend.setGameInformation(gameInformation);
        // The frame time is converted from seconds to whole milliseconds, for example 0.0167 s
        // becomes 16.
        frontend.update((int) (Gdx.graphics.getDeltaTime() * 1000), gameState);
        frontend.render(spriteBatch, shapeRenderer, font);
        // During a game the status is shown only while the connection is down.
        if (!connector.isConnected()) {
            spriteBatch.begin();
            font.getData().setScale(1.2f);
            font.setColor(Color.WHITE);
            font.draw(spriteBatch, status, 40, FrontendUtils.flipY(40));
            spriteBatch.end();
        }
    }

    private void renderLobby() {
        StringBuilder lobby = new StringBuilder();
        // The ping is shown only while connected.
        lobby.append(status).append(connector.isConnected() ? ", ping " + ping + " ms" : "").append("\n\n");
        lobby.append("Players: ").append(String.join(", ", players)).append("\n\nOpen games:\n");
        for (GameInformation game : openGames) {
            // An open game lists only the name stored for `PLAYER1`.
            lobby.append("  #").append(game.getGameId()).append("  ").append(game.getPlayerNames().get(Faction.PLAYER1)).append('\n');
        }
        lobby.append("\nRunning games:\n");
        for (GameInformation game : runningGames) {
            lobby.append("  #").append(game.getGameId()).append("  ").append(game.getPlayerNames().get(Faction.PLAYER1))
                    .append(" vs ").append(game.getPlayerNames().get(Faction.PLAYER2)).append('\n');
        }
        lobby.append("\nC: create a game   J: join the first open game   O: observe the first running game\n")
                .append("M: music on/off   Up/Down: volume ").append(Math.round(settings.getVolume() * 100)).append("%");
        spriteBatch.begin();
        font.setColor(Color.WHITE);
        // The title is drawn at scale 2 and the lobby text at scale 1.2, 60 units lower.
        font.getData().setScale(2);
        font.draw(spriteBatch, "We Are Prophet Remastered", 40, FrontendUtils.flipY(40));
        font.getData().setScale(1.2f);
        font.draw(spriteBatch, lobby, 40, FrontendUtils.flipY(100));
        spriteBatch.end();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true also centres the camera on the 1080 by 720 world.
        viewport.update(width, height, true);
    }

    @Override
    public GameState getGameState() {
        return gameState;
    }

    @Override
    public void update(GameState updatedGameState, boolean initialUpdate) {
        // The whole state is replaced by the pushed one, whether or not it is the initial update.
        gameState = updatedGameState;
    }

    @Override
    public void connected() {
        LOG.info("Connected to {}", server);
    }

    @Override
    public void disconnected() {
        LOG.warn("Connection to {} lost", server);
        // `poll` reconnects on its next run.
        status = "Connection to " + server + " lost, reconnecting...";
    }

    @Override
    public void dispose() {
        // The poll thread is stopped before the connector disconnects, so it cannot connect again
        // while the application shuts down.
        network.shutdownNow();
        soundManager.dispose();
        connector.disconnect();
        if (frontend != null) {
            frontend.dispose();
        }
        spriteBatch.dispose();
        shapeRenderer.dispose();
        font.dispose();
    }
}
