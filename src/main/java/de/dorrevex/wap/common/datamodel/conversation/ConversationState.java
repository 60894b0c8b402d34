/*
 * Result of a Conversation update: still battling, or a win by one side. Each win is linked to its
 * Faction, and BATTLING to null.
 */
package de.dorrevex.wap.common.datamodel.conversation;

import de.dorrevex.wap.common.datamodel.Faction;

public enum ConversationState {

    BATTLING(null), 
    PLAYER_1_WINS(Faction.PLAYER1), 
    PLAYER_2_WINS(Faction.PLAYER2);

    private Faction correspondingFaction;

    private ConversationState(final Faction fact) {
        this.correspondingFaction = fact;
    }

    public Faction getCorrespondingFaction() {
        return correspondingFaction;
    }
}
