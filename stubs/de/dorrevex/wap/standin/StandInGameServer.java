/*
 * A plain stand-in for the game server, which is not part of this project. It runs the games with the project's own
 * GameState and AI classes and answers KryonetServerConnector's requests, so that the client can be played and tested.
 */
package de.dorrevex.wap.standin;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;

import de.calvenia.client.libgdx.frontend.FrontendUtils;
import de.dorrevex.wap.common.CommonValues;
import de.dorrevex.wap.common.ProphetProperties;
import de.dorrevex.wap.common.ai.AI;
import de.dorrevex.wap.common.ai.EasyAI;
import de.dorrevex.wap.common.ai.MediumAI;
import de.dorrevex.wap.common.communication.GameInformation;
import de.dorrevex.wap.common.communication.GameStateTransferObject;
import de.dorrevex.wap.common.communication.KryoConverter;
import de.dorrevex.wap.common.communication.MoveAction;
import de.dorrevex.wap.common.communication.ProgramVersion;
import de.dorrevex.wap.common.datamodel.Faction;
import de.dorrevex.wap.common.datamodel.GameState;
import de.dorrevex.wap.common.datamodel.MinionType;
import de.dorrevex.wap.common.gamefield.GameField;
import de.dorrevex.wap.common.gamefield.objects.Minion;
import de.dorrevex.wap.common.server.KryonetServerConnector;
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

import java.awt.Point;
import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StandInGameServer {

    private static final Logger LOG = LogManager.getLogger(StandInGameServer.class);

    private static final int TICK_MILLIS = 50;

    private final Server server = new Server(65536, 8192);
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
    private final ProgramVersion version;
    private final Supplier<AI> aiOpponent;
    private final Map<Integer, Game> games = new TreeMap<>();
    private final Map<Connection, String> playerNames = new HashMap<>();
    private final Map<Connection, Game> gameOfConnection = new HashMap<>();
    private int nextGameId;

    private static class Game {
        final int id;
        final GameState state = new GameState(new GameField(CommonValues.NUMBER_OF_ROWS, CommonValues.NUMBER_OF_COLUMNS));
        final Map<Faction, String> names = new EnumMap<>(Faction.class);
        final Map<Faction, String> permissions = new EnumMap<>(Faction.class);
        final Map<Faction, Connection> seats = new EnumMap<>(Faction.class);
        final Set<Connection> observers = new HashSet<>();
        AI ai;
        int countdownMillis;

        Game(int id) {
            this.id = id;
        }

        GameInformation information() {
            return new GameInformation(id, names);
        }
    }

    /**
     * @param aiOpponent gives each new game its PLAYER2, or null to wait for a second player
     */
    public StandInGameServer(ProgramVersion version, Supplier<AI> aiOpponent) {
        this.version = version;
        this.aiOpponent = aiOpponent;
        KryoConverter.registerKryoClasses(server.getKryo());
        server.addListener(new Listener() {
            @Override
            public void received(Connection connection, Object message) {
                handle(connection, message);
            }

            @Override
            public void disconnected(Connection connection) {
                dropConnection(connection);
            }
        });
    }

    public void start(int tcpPort, int udpPort) throws IOException {
        server.bind(tcpPort, udpPort);
        server.start();
        ticker.scheduleAtFixedRate(this::tick, TICK_MILLIS, TICK_MILLIS, TimeUnit.MILLISECONDS);
        LOG.info("Stand-in game server {} listening on TCP port {} and UDP port {}", version, tcpPort, udpPort);
    }

    public void stop() {
        ticker.shutdownNow();
        server.stop();
    }

    private synchronized void handle(Connection connection, Object message) {
        if (message instanceof ServerVersionRequest) {
            connection.sendTCP(new ServerVersionResponse(version));
        } else if (message instanceof JoinRequest) {
            join(connection, (JoinRequest) message);
        } else if (message instanceof ListGamesRequest) {
            boolean running = ((ListGamesRequest) message).getTypeOfGames() == ListGamesRequest.Type.RUNNING;
            TreeSet<GameInformation> listed = new TreeSet<>();
            for (Game game : games.values()) {
                if ((game.names.size() == 2) == running) {
                    listed.add(game.information());
                }
            }
            connection.sendTCP(new GameListResponse(listed));
        } else if (message instanceof ListPlayersRequest) {
            playerNames.put(connection, ((ListPlayersRequest) message).getOwnNickname());
            connection.sendTCP(new ListPlayersResponse(new TreeSet<>(playerNames.values())));
        } else if (message instanceof GameInformationRequest) {
            Game game = games.get(((GameInformationRequest) message).getGameId());
            if (game != null) {
                connection.sendTCP(game.information());
            }
        } else if (message instanceof ObserveRequest) {
            leave(connection);
            Game game = games.get(((ObserveRequest) message).getGameId());
            if (game != null) {
                game.observers.add(connection);
                gameOfConnection.put(connection, game);
            }
        } else if (message instanceof LeaveRequest) {
            leave(connection);
        } else if (message instanceof RejoinRequest) {
            rejoin(connection, (RejoinRequest) message);
        } else if (message instanceof MoveAction) {
            move(connection, (MoveAction) message);
        }
    }

    private void join(Connection connection, JoinRequest request) {
        playerNames.put(connection, request.getPlayerName());
        leave(connection);
        Game game;
        Faction faction;
        if (request.getGameID() == -1) {
            game = createGame();
            faction = Faction.PLAYER1;
        } else {
            game = games.get(request.getGameID());
            faction = Faction.PLAYER2;
            if (game == null || game.names.containsKey(faction)) {
                connection.sendTCP(new JoinResponse(-1, null, null));
                return;
            }
        }
        String permission = UUID.randomUUID().toString();
        game.names.put(faction, request.getPlayerName());
        game.permissions.put(faction, permission);
        game.seats.put(faction, connection);
        gameOfConnection.put(connection, game);
        if (game.names.size() == 2) {
            game.state.setStartCountdown(4);
        }
        LOG.info("{} joined game {} as {}", request.getPlayerName(), game.id, faction);
        connection.sendTCP(new JoinResponse(game.id, faction, permission));
        connection.sendTCP(game.state.toGameStateTransferObject());
    }

    private Game createGame() {
        Game game = new Game(nextGameId++);
        Map<Integer, Minion> minions = game.state.getMinions();
        for (Faction faction : new Faction[] {Faction.PLAYER1, Faction.PLAYER2}) {
            Point start = FrontendUtils.calculateStartingPoint(faction);
            addMinion(minions, start.x, start.y, faction, MinionType.PROPHET);
            addMinion(minions, start.x - 40, start.y, faction, MinionType.YOUNG_MAN);
            addMinion(minions, start.x + 40, start.y, faction, MinionType.OLD_MAN);
        }
        // the grey ones spread over the middle rows, away from the starting points
        int greys = CommonValues.MINIONS_AT_MAP - minions.size();
        for (int i = 0; i < greys; i++) {
            addMinion(minions, (2 * i + 1) * CommonValues.NUMBER_OF_COLUMNS * CommonValues.WIDTH_OF_MAP_ELEMENT / (2 * greys),
                    (i % 2 + 1) * CommonValues.NUMBER_OF_ROWS * CommonValues.HEIGHT_OF_MAP_ELEMENT / 3, Faction.GREY,
                    i % 2 == 0 ? MinionType.OLD_MAN : MinionType.YOUNG_MAN);
        }
        AI ai = aiOpponent == null ? null : aiOpponent.get();
        if (ai != null) {
            ai.init(CommonValues.NUMBER_OF_ROWS, CommonValues.NUMBER_OF_COLUMNS);
            game.ai = ai;
            game.names.put(Faction.PLAYER2, ai.getName());
        }
        games.put(game.id, game);
        return game;
    }

    private static void addMinion(Map<Integer, Minion> minions, int x, int y, Faction faction, MinionType type) {
        int id = minions.size();
        minions.put(id, new Minion(id, x, y, faction, type));
    }

    private void rejoin(Connection connection, RejoinRequest request) {
        Game game = games.get(request.getGameID());
        if (game == null) {
            return;
        }
        for (Map.Entry<Faction, String> permission : game.permissions.entrySet()) {
            if (permission.getValue().equals(request.getActionPermission())) {
                game.seats.put(permission.getKey(), connection);
                gameOfConnection.put(connection, game);
                LOG.info("{} rejoined game {}", permission.getKey(), game.id);
            }
        }
    }

    private void move(Connection connection, MoveAction action) {
        Game game = gameOfConnection.get(connection);
        Minion minion = game == null ? null : game.state.getMinions().get(action.getMinionId());
        if (minion != null && action.getPermissionString() != null
                && action.getPermissionString().equals(game.permissions.get(minion.getFaction()))) {
            minion.setTargetPosX(action.getTargetX());
            minion.setTargetPosY(action.getTargetY());
        }
    }

    private void leave(Connection connection) {
        Game game = gameOfConnection.remove(connection);
        if (game == null) {
            return;
        }
        game.observers.remove(connection);
        game.seats.values().remove(connection);
        if (game.seats.isEmpty()) {
            LOG.info("Game {} ends: nobody plays it any more", game.id);
            games.remove(game.id);
        }
    }

    /**
     * A player whose connection drops keeps the seat, for a RejoinRequest.
     */
    private synchronized void dropConnection(Connection connection) {
        playerNames.remove(connection);
        Game game = gameOfConnection.remove(connection);
        if (game != null) {
            game.observers.remove(connection);
        }
    }

    private synchronized void tick() {
        for (Game game : games.values().toArray(new Game[0])) {
            GameState state = game.state;
            if (state.getStartCountdown() == 0) {
                if (game.ai != null) {
                    game.ai.update(state);
                }
                state.update(TICK_MILLIS);
            } else if (state.getStartCountdown() < GameState.WAITING_FOR_OPPONENT) {
                game.countdownMillis += TICK_MILLIS;
                if (game.countdownMillis >= 1000) {
                    game.countdownMillis -= 1000;
                    state.setStartCountdown(state.getStartCountdown() - 1);
                }
            }
            GameStateTransferObject transferObject = state.toGameStateTransferObject();
            Set<Connection> receivers = new HashSet<>(game.observers);
            receivers.addAll(game.seats.values());
            for (Connection receiver : receivers) {
                if (receiver.isConnected()) {
                    receiver.sendTCP(transferObject);
                }
            }
            Faction winner = state.checkWinningCondition();
            if (winner != Faction.GREY) {
                LOG.info("Game {} has been won by {}", game.id, winner);
                games.remove(game.id);
                gameOfConnection.values().removeIf(played -> played == game);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        String ai = args.length > 0 ? args[0] : "";
        Supplier<AI> aiOpponent = "easy".equals(ai) ? EasyAI::new : "medium".equals(ai) ? MediumAI::new : null;
        new StandInGameServer(new ProphetProperties().getVersion(), aiOpponent).start(
                Integer.getInteger("wap.tcpPort", KryonetServerConnector.DEFAULT_TCP_PORT),
                Integer.getInteger("wap.udpPort", KryonetServerConnector.DEFAULT_UDP_PORT));
    }
}
