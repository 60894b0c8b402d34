/*
 * Prepares a Kryo instance for the game's messages: it turns on reference tracking and registers
 * each message, data and collection class that is sent. Kryo numbers registered classes in the
 * order of the register calls. Both ends must therefore call registerKryoClasses before any object
 * is sent, with an identical list.
 */
package de.dorrevex.wap.common.communication;

import com.esotericsoftware.kryo.Kryo;

import de.dorrevex.wap.common.datamodel.Faction;
import de.dorrevex.wap.common.datamodel.GameFieldElementPosition;
import de.dorrevex.wap.common.datamodel.MinionType;
import de.dorrevex.wap.common.datamodel.conversation.Conversation;
import de.dorrevex.wap.common.gamefield.GameFieldElement;
import de.dorrevex.wap.common.gamefield.objects.Minion;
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

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public final class KryoConverter {

    /**
     * Only a static method is offered, so the private constructor keeps the class from being
     * instantiated.
     */
    private KryoConverter() {}

    /**
     * Registers every class that is sent, in the same order for client and server.
     */
    public static void registerKryoClasses(final Kryo kryo) {
        // conversations share their participants with the minions of the same state
        kryo.setReferences(true);
        // Moving, inserting or removing a line shifts the id of every class registered after it,
        // and client and server built from different lists then misread each other's objects.
        kryo.register(ServerVersionRequest.class);
        kryo.register(ServerVersionResponse.class);
        kryo.register(ProgramVersion.class);
        kryo.register(JoinRequest.class);
        kryo.register(JoinResponse.class);
        kryo.register(LeaveRequest.class);
        kryo.register(RejoinRequest.class);
        kryo.register(ObserveRequest.class);
        kryo.register(ListGamesRequest.class);
        // A nested enum is a class of its own and needs its own registration.
        kryo.register(ListGamesRequest.Type.class);
        kryo.register(GameListResponse.class);
        kryo.register(ListPlayersRequest.class);
        kryo.register(ListPlayersResponse.class);
        kryo.register(GameInformationRequest.class);
        kryo.register(GameInformation.class);
        kryo.register(MoveAction.class);
        kryo.register(GameStateTransferObject.class);
        kryo.register(GameFieldTransferObject.class);
        kryo.register(GameFieldElementPosition.class);
        kryo.register(GameFieldElement.class);
        kryo.register(Minion.class);
        kryo.register(Conversation.class);
        // Faction and MinionType are the enum types of Minion's fields.
        kryo.register(Faction.class);
        kryo.register(MinionType.class);
        // JDK classes such as Rectangle and the collections need registering too when they occur
        // inside sent objects; HashMap, for example, is a field type of GameStateTransferObject
        // and GameInformation.
        kryo.register(Rectangle.class);
        kryo.register(ArrayList.class);
        kryo.register(HashMap.class);
        kryo.register(TreeSet.class);
    }
}
