/*
 * Client-side connection to the game server over KryoNet, used to find, join, observe and leave
 * games and to send moves. A request sends a TCP message and blocks until the listener, running on
 * the supplied thread pool, hands back a response of the expected class, or until three seconds
 * pass. An incoming game state replaces the cached one only if it is not older; it then releases
 * the latch that getCurrentGameState waits on and is passed to the update listeners. gameId and
 * actionPermission survive a disconnect, so connect() can rejoin. connect must succeed before
 * other requests, and a game must be joined or observed before game-state and move calls.
 */
package de.dorrevex.wap.common.server;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

import de.dorrevex.wap.common.communication.GameInformation;
import de.dorrevex.wap.common.communication.GameStateTransferObject;
import de.dorrevex.wap.common.communication.KryoConverter;
import de.dorrevex.wap.common.communication.MoveAction;
import de.dorrevex.wap.common.communication.ProgramVersion;
import de.dorrevex.wap.common.datamodel.Faction;
import de.dorrevex.wap.common.datamodel.GameState;
import de.dorrevex.wap.common.server.message.GameInformationRequest;
import de.dorrevex.wap.common.server.message.GameListResponse;
import de.dorrevex.wap.common.server.message.JoinRequest;
import de.dorrevex.wap.common.server.message.JoinResponse;
import de.dorrevex.wap.common.server.message.LeaveRequest;
import de.dorrevex.wap.common.server.message.ListGamesRequest;
import de.dorrevex.wap.common.server.message.ListPlayersRequest;
import de.dorrevex.wap.common.server.message.ListPlayersResponse;
import de.dorrevex.wap.common.server.message.ObserveRequest;
import de.dorrevex.wap.common.server.message.RejoinRequest;
import de.dorrevex.wap.common.server.message.ServerVersionRequest;
import de.dorrevex.wap.common.server.message.ServerVersionResponse;

import java.io.IOException;
import java.util.Queue;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KryonetServerConnector implements ProphetConnector {
    private static final Logger LOG = LogManager.getLogger(KryonetServerConnector.class);

    /**
     * Marks that no state has arrived yet; any state with a time of -1 or more is accepted as
     * newer and flagged as the first update.
     */
    private static final int INITIAL_UPDATE_TIME = -1;

    public static final int DEFAULT_TCP_PORT = 54555;
    public static final int DEFAULT_UDP_PORT = 54777;

    private final Client client;
    private final String server;
    private final int tcpPort;
    private final int udpPort;
    private final ProgramVersion clientVersion;

    private final Queue<GameStateUpdateListener> gameStateUpdateListeners = new ConcurrentLinkedQueue<>();
    private final Queue<ConnectionStateListener> connectionStateListeners = new ConcurrentLinkedQueue<>();

    /**
     * Permission string from the join response; it is attached to every move and to rejoin
     * requests, and cleared on leaving.
     */
    private volatile String  actionPermission;
    private volatile GameState currentGameState;
    private volatile long lastUpdateTime = INITIAL_UPDATE_TIME;
    /**
     * -1 means not in a game; the game-state, game-information and move methods throw
     * IllegalStateException in that case.
     */
    private volatile int gameId = -1;
    /**
     * Replaced by resetGameState on each join or observe, and released by the first accepted state
     * after that.
     */
    private volatile CountDownLatch gameStateReceived;
    private volatile boolean stopRequested;

    /**
     * Holds one pending handler per response class, looked up by the exact class of each received
     * object.
     */
    private final ConcurrentMap<Class<?>, ResponseTypeHandler> responseTypeHandlers = new ConcurrentHashMap<Class<?>, ResponseTypeHandler>();

    public KryonetServerConnector(final String server,
                                  final int tcpPort,
                                  final int udpPort,
                                  ExecutorService threadPool,
                                  ProgramVersion clientVersion) {
        this.server = server;
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
        this.clientVersion = clientVersion;

        // Client.stop() from another thread deadlocks when the update thread closes the connection at the same time,
        // so the update thread stops the client itself
        client = new Client(32768, 8192) {
            @Override
            public void update(int timeout) throws IOException {
                // The flag is cleared before stopping, so a later start() and its update loop run
                // normally.
                if (stopRequested) {
                    stopRequested = false;
                    stop();
                } else {
                    super.update(timeout);
                }
            }
        };


        KryoConverter.registerKryoClasses(client.getKryo());
        // ThreadedListener moves received callbacks from the update thread onto threadPool, so
        // listener work does not hold up network reading.
        client.addListener(new Listener.ThreadedListener(new Listener() {
            @Override
            public void received(Connection connection, Object o) {
                if (o instanceof GameStateTransferObject) {
                    LOG.debug("Received game state update");
                    GameState newGameState = GameState.fromGameStateTransferObject((GameStateTransferObject) o);
                    // Equal times are accepted; older states are dropped.
                    if (lastUpdateTime <= newGameState.getTime()) {
                        LOG.debug("Received game state is newer than the currently known");
                        // Evaluated before lastUpdateTime is overwritten, otherwise no update
                        // would ever count as the first.
                        boolean firstUpdate = lastUpdateTime == INITIAL_UPDATE_TIME;
                        lastUpdateTime = newGameState.getTime();
                        synchronized (KryonetServerConnector.this) {
                            currentGameState = newGameState;
                        }
                        // Lets callers of getCurrentGameState that have been waiting since the
                        // last reset continue.
                        gameStateReceived.countDown();
                        // call listeners
                        for (GameStateUpdateListener l : gameStateUpdateListeners) {
                            l.update(currentGameState, firstUpdate);
                        }

                        final Faction winningFaction = newGameState.checkWinningCondition();
                        // leaveGame sets gameId to -1, so later states of the finished game do not
                        // trigger a second leave.
                        if (winningFaction != Faction.GREY && gameId != -1) {
                            LOG.info("Game {} has been won by {}", gameId, winningFaction);
                            leaveGame();
                        }
                    }
                } else {
                    // Objects with no registered handler for their class are ignored.
                    ResponseTypeHandler responseTypeHandler = responseTypeHandlers.get(o.getClass());
                    if (responseTypeHandler != null) {
                        responseTypeHandler.responseReceived(o);
                    }
                }
            }
        }, threadPool));
        // Connection events are not threaded, so these listeners run on the update thread, and a
        // disconnect called from them takes the direct client.stop path.
        client.addListener(new Listener() {
            @Override
            public void connected(Connection connection) {
                for (ConnectionStateListener l : connectionStateListeners) {
                    l.connected();
                }
            }

            @Override
            public void disconnected(Connection connection) {
                for (ConnectionStateListener l : connectionStateListeners) {
                    l.disconnected();
                }
            }
        });
    }

    @Override
    public void connect() throws IOException, VersionMismatchException {
        LOG.info("Connecting to server {} on TCP port {} and UDP port {}...", server, tcpPort, udpPort);
        try {
            stopRequested = false;
            // start() launches the update thread before connect, which waits up to 5000 ms; after
            // that, UDP keep-alives are sent every 500 ms.
            client.start();
            client.connect(5000, server, tcpPort, udpPort);
            client.setKeepAliveUDP(500);

            // The first request after connecting checks versions; a timeout here surfaces as the
            // IOException "Connection failed".
            ProgramVersion serverVersion = singleResponseRequest(new ServerVersionRequest(), ServerVersionResponse.class).getVersion();

            if (serverVersion == null || !serverVersion.isCompatibleTo(clientVersion)) {
                disconnect();
                throw new VersionMismatchException("Client version " + clientVersion + " and server version " + serverVersion + " are incompatible");
            }

        } catch (VersionMismatchException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Connection failed", e);
        }

        try {
            // gameId survives disconnects, so a value other than -1 means a game was in progress.
            // lastUpdateTime is reset so the server's next state is accepted and reported as an
            // initial update.
            if (gameId != -1) {
                // automatic reconnect to game
                LOG.info("Running game detected, attempting reconnect...");
                lastUpdateTime = INITIAL_UPDATE_TIME;
                reconnectToGame();
            }
        } catch (Exception e) {
            throw new IOException("Failed to reconnect to previous game", e);
        }
    }

    private void reconnectToGame() {
        client.sendTCP(new RejoinRequest(gameId, actionPermission));
    }

    @Override
    public void disconnect() {
        LOG.info("Disconnecting from server {} on TCP port {} and UDP port {}...", server, tcpPort, udpPort);
        Thread updateThread = client.getUpdateThread();
        // When called from the update thread, or when no update thread is running, the client is
        // stopped directly. Otherwise the update thread is asked to stop itself and is waited for
        // at most 2000 ms.
        if (updateThread != null && updateThread.isAlive() && updateThread != Thread.currentThread()) {
            stopRequested = true;
            try {
                updateThread.join(2000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see it.
                Thread.currentThread().interrupt();
            }
        } else {
            client.stop();
        }
    }

    @Override
    public void leaveGame() {
        LOG.info("Leaving game...");
        // State is cleared before the request is sent, so move and game-state calls fail from here
        // on.
        actionPermission = null;
        gameId = -1;
        client.sendTCP(new LeaveRequest());
    }

    @Override
    public Faction createGame(String playerName) throws JoinFailedException {
        // createGame is joinGame with game id -1; it returns the faction the server assigns.
        Faction assignedFaction = joinGame(-1, playerName);
        LOG.info("Created game as faction {}", assignedFaction);
        return assignedFaction;
    }

    @Override
    public Faction joinGame(int gameToJoin, String playerName) throws JoinFailedException {
        JoinRequest request = new JoinRequest();
        request.setGameID(gameToJoin);
        request.setPlayerName(playerName);

        // Reset before sending, so states arriving for the new game hit a fresh latch and are
        // treated as the first update.
        resetGameState();
        JoinResponse response;
        try {
            response = singleResponseRequest(request, JoinResponse.class);
        } catch (IOException e) {
            throw new JoinFailedException("Unable to join the game", e);
        }

        // A game id of -1 in the response is treated as a refused join; gameId and
        // actionPermission then keep their previous values.
        if (response == null || response.getGameID() == -1) {
            // join failed, server did not give us a real game ID
            throw new JoinFailedException("Unable to join the game");
        }
        gameId = response.getGameID();
        actionPermission = response.getActionPermission();
        Faction assignedFaction = response.getAssignedFaction();
        LOG.info("Joined game {} faction {}", gameId, assignedFaction);
        return assignedFaction;
    }

    @Override
    public Faction observeGame(int gameId) {
        LOG.info("Observing game {}...", gameId);
        // gameId is set before the reset, and actionPermission is left untouched; an observer has
        // no faction, so GREY is returned.
        this.gameId = gameId;
        resetGameState();
        client.sendTCP(new ObserveRequest(gameId));
        return Faction.GREY;
    }

    @Override
    public GameState getCurrentGameState() throws IllegalStateException {
        if (gameId == -1) {
            throw new IllegalStateException("Not in a game, join one first!");
        }

        try {
            // Blocks, with no timeout, until a state has been accepted since the last
            // resetGameState.
            gameStateReceived.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException("Game state unavailable do to unexpected interrupt");
        }

        GameState currentGameState;
        // Synchronized with the write in the listener and with resetGameState.
        synchronized (this) {
            currentGameState = this.currentGameState;
        }
        return currentGameState;
    }

    @Override
    public GameInformation getGameInformation() throws IOException {
        if (gameId == -1) {
            throw new IllegalStateException("Not in a game, join one first!");
        }
        GameInformationRequest request = new GameInformationRequest(gameId);
        return singleResponseRequest(request, GameInformation.class);
    }

    @Override
    public void handleMoveAction(MoveAction action) {
        if (gameId == -1) {
            throw new IllegalStateException("Not in a game, join one first!");
        }
        // Every move carries the current actionPermission, which is null unless a join has
        // succeeded since the last leave.
        action.setPermissionString(actionPermission);
        LOG.debug("Send move action: {}", action);
        client.sendTCP(action);
    }

    @Override
    public SortedSet<GameInformation> listOpenGames() throws IOException {
        ListGamesRequest request = new ListGamesRequest(ListGamesRequest.Type.OPEN);
        return singleResponseRequest(request, GameListResponse.class).getGames();
    }

    @Override
    public SortedSet<GameInformation> listRunningGames() throws IOException {
        ListGamesRequest request = new ListGamesRequest(ListGamesRequest.Type.RUNNING);
        return singleResponseRequest(request, GameListResponse.class).getGames();
    }

    @Override
    public SortedSet<String> getPlayersOnServer(String ownNickname) throws IOException {
        ListPlayersRequest request = new ListPlayersRequest(ownNickname);
        return singleResponseRequest(request, ListPlayersResponse.class).getPlayerNames();
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    @Override
    public void addListener(GameStateUpdateListener toAdd) {
        gameStateUpdateListeners.add(toAdd);
    }

    @Override
    public void removeListener(GameStateUpdateListener toRemove) {
        gameStateUpdateListeners.remove(toRemove);
    }
    @Override
    public void addListener(ConnectionStateListener toAdd) {
        connectionStateListeners.add(toAdd);
    }

    @Override
    public void removeListener(ConnectionStateListener toRemove) {
        connectionStateListeners.remove(toRemove);
    }
    @Override
    public int getPing() {
        // updateReturnTripTime only sends a ping, while getReturnTripTime returns the last
        // measured value, so the result can lag one call behind.
        client.updateReturnTripTime();
        return client.getReturnTripTime();
    }
    /**
     * Prepares for a new game: getCurrentGameState blocks again until the next state arrives, and
     * a state with any time of -1 or more is accepted.
     */
    private synchronized void resetGameState() {
        gameStateReceived = new CountDownLatch(1);
        currentGameState = null;
        lastUpdateTime = INITIAL_UPDATE_TIME;
    }

    private <T> T singleResponseRequest(Object request, Class<T> expectedResponseType) throws IOException {
        SingleResponseHandler<T> handler = new SingleResponseHandler<T>(expectedResponseType);
        // The handler is registered before sending so a fast reply cannot arrive unmatched; a
        // later request expecting the same class replaces it in the map.
        responseTypeHandlers.put(expectedResponseType, handler);
        client.sendTCP(request);
        T result = handler.getResult();
        LOG.debug("Request: {}; Result: {}", request, result);
        return result;
    }

    /**
     * Receives a response object already matched to the handler's class.
     */
    private static interface ResponseTypeHandler {
        void responseReceived(Object response);
    }

    private static class SingleResponseHandler<T> implements ResponseTypeHandler {
        private final Class<T> clazz;
        private final CountDownLatch latch = new CountDownLatch(1);
        private T result = null;

        public SingleResponseHandler(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public void responseReceived(Object response) {
            // Dispatch is by exact class, so the cast matches. result is written before countDown,
            // which makes it visible to the thread waiting in getResult.
            result = clazz.cast(response);
            latch.countDown();
        }

        public T getResult() throws IOException {
            try {
                // Waits at most 3 seconds; both a timeout and an interrupt end in an IOException.
                if (!latch.await(3, TimeUnit.SECONDS)) {
                    throw new IOException("Unable to get response in time");
                }
                return result;
            } catch (InterruptedException e) {
                throw new IOException("Unable to get response in time");
            }
        }
    }


}
