/*
 * Integration tests that run KryonetServerConnector clients against a StandInGameServer on local
 * ports and check version checks, request failures, the game lobby, moves, observing,
 * reconnecting, leaving and an AI opponent. startServer binds the server and stores its ports in
 * fields, so later connector() calls join the same server. Game states reach the tests through
 * connector listeners that write into an AtomicReference, and await polls that reference. Each
 * server a test starts is recorded and stopped after the test.
 */
package de.dorrevex.wap.common.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dorrevex.wap.common.ProphetProperties;
import de.dorrevex.wap.common.ai.AI;
import de.dorrevex.wap.common.ai.EasyAI;
import de.dorrevex.wap.common.communication.GameInformation;
import de.dorrevex.wap.common.communication.MoveAction;
import de.dorrevex.wap.common.communication.ProgramVersion;
import de.dorrevex.wap.common.datamodel.Faction;
import de.dorrevex.wap.common.datamodel.GameState;
import de.dorrevex.wap.common.gamefield.objects.Minion;
import de.dorrevex.wap.standin.StandInGameServer;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class KryonetServerConnectorTest {

    /**
     * Every server started by startServer, so stopServers can shut all of them down even when a
     * test fails early.
     */
    private final List<StandInGameServer> servers = new ArrayList<>();

    @AfterEach
    void stopServers() {
        servers.forEach(StandInGameServer::stop);
    }

    private int tcpPort;
    private int udpPort;

    /**
     * Opens and at once closes a TCP and a UDP socket on port 0 to learn two ports that are free
     * at that moment, then binds the server to them. Returns a client for that server that is not
     * yet connected.
     */
    private KryonetServerConnector startServer(ProgramVersion serverVersion, Supplier<AI> aiOpponent) throws IOException {
        try (ServerSocket tcp = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(0)) {
            tcpPort = tcp.getLocalPort();
            udpPort = udp.getLocalPort();
        }
        StandInGameServer server = new StandInGameServer(serverVersion, aiOpponent);
        server.start(tcpPort, udpPort);
        servers.add(server);
        return connector();
    }

    private KryonetServerConnector connector() throws IOException {
        // Each client gets its own single-thread executor and reports the version read from
        // ProphetProperties.
        return new KryonetServerConnector("localhost", tcpPort, udpPort, Executors.newSingleThreadExecutor(), new ProphetProperties().getVersion());
    }

    private static List<Integer> ids(SortedSet<GameInformation> games) {
        return games.stream().map(GameInformation::getGameId).collect(Collectors.toList());
    }

    /** Waits for a state of the game that fulfils the condition. */
    private static GameState await(AtomicReference<GameState> latest, Predicate<GameState> condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            GameState state = latest.get();
            if (state != null && condition.test(state)) {
                return state;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no such game state arrived");
    }

    @Test
    void refusesAServerOfAnotherVersion() throws IOException {
        // A null AI supplier means no game gets a computer opponent.
        KryonetServerConnector connector = startServer(ProgramVersion.fromString("99.0.0"), null);
        assertThrows(VersionMismatchException.class, connector::connect);
    }

    @Test
    void aRequestTheServerLeavesUnansweredFails() throws Exception {
        KryonetServerConnector connector = startServer(new ProphetProperties().getVersion(), null);
        connector.connect();
        // Stopping the server ends the connection from its side, and the loop waits until the
        // client notices. Only then is the request expected to fail with IOException.
        servers.forEach(StandInGameServer::stop);
        while (connector.isConnected()) {
            Thread.sleep(50);
        }
        assertThrows(IOException.class, connector::listOpenGames);
    }

    @Test
    void playsAGameThroughTheServer() throws Exception {
        KryonetServerConnector alice = startServer(new ProphetProperties().getVersion(), null);
        KryonetServerConnector bob = connector();
        KryonetServerConnector carol = connector();
        AtomicReference<GameState> seenByAlice = new AtomicReference<>();
        // The listener is registered before connect, so no state update sent after connecting is
        // missed.
        alice.addListener((state, initialUpdate) -> seenByAlice.set(state));
        alice.connect();
        bob.connect();
        carol.connect();

        // The creator of a game always gets PLAYER1.
        assertEquals(Faction.PLAYER1, alice.createGame("alice"));
        int gameId = alice.getGameInformation().getGameId();
        assertEquals(List.of(gameId), ids(bob.listOpenGames()));
        assertEquals(Faction.PLAYER2, bob.joinGame(gameId, "bob"));
        // PLAYER2 is already taken by bob, so a third join must fail.
        assertThrows(JoinFailedException.class, () -> carol.joinGame(gameId, "carol"));
        // A game with two named players moves from the open list to the running list.
        assertEquals(List.of(), ids(carol.listOpenGames()));
        assertEquals(List.of(gameId), ids(carol.listRunningGames()));
        // The server keeps nicknames in a TreeSet, so the expected list is alphabetical.
        assertEquals(List.of("alice", "bob", "carol"), List.copyOf(carol.getPlayersOnServer("carol")));
        assertEquals(Map.of(Faction.PLAYER1, "alice", Faction.PLAYER2, "bob"), bob.getGameInformation().getPlayerNames());

        Minion prophet = alice.getCurrentGameState().getMinions().values().stream()
                .filter(m -> m.getFaction() == Faction.PLAYER1 && m.getMinionType().isProphet()).findFirst().orElseThrow();
        float startX = prophet.getX();
        // Sends alice's prophet 100 units to the right of its start. The second move targets the
        // same minion from bob, whose permission does not match PLAYER1.
        alice.handleMoveAction(new MoveAction(prophet.getId(), (int) startX + 100, (int) prophet.getY()));
        bob.handleMoveAction(new MoveAction(prophet.getId(), 0, 0)); // not bob's minion: refused
        // The threshold of 20 units shows that the server applied alice's move. The server first
        // counts down 4 seconds after the second join, so the ten-second limit of await covers
        // that delay.
        await(seenByAlice, state -> state.getMinions().get(prophet.getId()).getX() > startX + 20);

        assertEquals(Faction.GREY, carol.observeGame(gameId));
        // An observer gets the whole field, which the test expects to hold ten minions.
        assertEquals(10, carol.getCurrentGameState().getMinions().size());

        alice.disconnect();
        alice.connect();
        // Clearing the reference keeps await from accepting a state that arrived before the
        // reconnect.
        seenByAlice.set(null);
        alice.handleMoveAction(new MoveAction(prophet.getId(), (int) startX, (int) prophet.getY()));
        // Checks the target position instead of x, so the test only depends on the server
        // accepting the move after the reconnect.
        await(seenByAlice, state -> state.getMinions().get(prophet.getId()).getTargetPosX() == (int) startX);

        alice.leaveGame();
        // The game still runs because bob holds a seat. It disappears once the last seat is left.
        assertEquals(List.of(gameId), ids(alice.listRunningGames()));
        bob.leaveGame();
        assertEquals(List.of(), ids(bob.listRunningGames()));
    }

    @Test
    void anAIPlaysTheSecondPlayer() throws Exception {
        KryonetServerConnector alice = startServer(new ProphetProperties().getVersion(), EasyAI::new);
        AtomicReference<GameState> seenByAlice = new AtomicReference<>();
        alice.addListener((state, initialUpdate) -> seenByAlice.set(state));
        alice.connect();
        alice.createGame("alice");
        // With an AI supplier, the new game already has both names, and the AI's name fills
        // PLAYER2.
        assertEquals(Map.of(Faction.PLAYER1, "alice", Faction.PLAYER2, "easy prophet"), alice.getGameInformation().getPlayerNames());

        Minion aiProphet = alice.getCurrentGameState().getMinions().values().stream()
                .filter(m -> m.getFaction() == Faction.PLAYER2 && m.getMinionType().isProphet()).findFirst().orElseThrow();
        // Passes once the AI's prophet has moved away from its starting x.
        await(seenByAlice, state -> state.getMinions().get(aiProphet.getId()).getX() != aiProphet.getX());
    }
}
