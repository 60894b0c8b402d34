/*
 * Tracks a contest of persuasion among minions that meet. Participants join through
 * addParticipant, which stops each minion and admits at most one prophet. Each update call
 * recomputes both factions' persuasion, and the willpower each must overcome, from the current
 * participants. It then adds to running persuasion totals scaled by the elapsed time and reports
 * whether a side has won. getConversationOverview turns the totals into progress fractions.
 */
package de.dorrevex.wap.common.datamodel.conversation;

import de.dorrevex.wap.common.CommonValues;
import de.dorrevex.wap.common.datamodel.Faction;
import de.dorrevex.wap.common.gamefield.objects.Minion;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private int id;
    private List<Minion> participants;
    private transient Minion prophet;

    private int player1_Persuasion;
    private float player1_totalPersuasionDone;
    private int player1_EnemyWillPower;
    
    private int player2_Persuasion;
    private float player2_totalPersuasionDone;
    private int player2_EnemyWillPower;

    /**
     * Leaves participants null, so addParticipant needs an instance built with an id.
     */
    public Conversation() {}

    public Conversation(final int id) {
        this.id = id;
        participants = new ArrayList<Minion>(CommonValues.MINIONS_AT_MAP);
        prophet = null;
    }

    public List<Minion> getParticipants() {
        return participants;
    }

    private void resetFactionPowers() {
        player1_Persuasion = 0;
        player1_EnemyWillPower= 0;
        player2_Persuasion= 0;
        player2_EnemyWillPower= 0;
    }
    
    /**
     * Each faction's persuasion sums that of its own minions. The willpower it must beat is the
     * other faction's willpower plus half the neutral total, rounded down. Example: PLAYER1
     * willpower 3 and neutral willpower 5 give PLAYER2 a threshold of 3 + 2 = 5. A negative sum
     * from overflow is replaced by Integer.MAX_VALUE.
     */
    private void updateFactionPower() {
        resetFactionPowers();
        int greyWillPower = 0;
        for(Minion min: participants){
            if(min.getFaction() == Faction.PLAYER1){
                player1_Persuasion += min.getMinionType().getPersuasion();
                player2_EnemyWillPower += min.getMinionType().getWillpower();
            } else if(min.getFaction() == Faction.PLAYER2){
                player2_Persuasion += min.getMinionType().getPersuasion();
                player1_EnemyWillPower += min.getMinionType().getWillpower();
            } else {
                greyWillPower += min.getMinionType().getWillpower();
            }
        }
        
        greyWillPower = greyWillPower / 2;
        player1_EnemyWillPower += greyWillPower;
        player2_EnemyWillPower += greyWillPower;
        if(player1_EnemyWillPower < 0){player1_EnemyWillPower = Integer.MAX_VALUE;}
        if(player2_EnemyWillPower < 0){player2_EnemyWillPower = Integer.MAX_VALUE;}
    }

    /**
     * Totals persist between calls while powers are recomputed, so participants who join later
     * change the threshold but not progress already made. Persuasion 2 over a timeDelta of 500
     * adds 1.0.
     */
    public ConversationState update(final int timeDelta) {
        updateFactionPower();
        if(player1_Persuasion > 0 && player2_Persuasion > 0){ // Match
            player1_totalPersuasionDone += (player1_Persuasion / 1000.0f) * timeDelta;
            player2_totalPersuasionDone += (player2_Persuasion / 1000.0f) * timeDelta;
            // When both factions pass their thresholds, the larger total wins, and equal totals
            // return BATTLING.
            if(player1_totalPersuasionDone > player1_EnemyWillPower && player2_totalPersuasionDone > player2_EnemyWillPower) {
                if(player1_totalPersuasionDone > player2_totalPersuasionDone) {
                    return ConversationState.PLAYER_1_WINS;
                } else if(player1_totalPersuasionDone < player2_totalPersuasionDone) {
                    return ConversationState.PLAYER_2_WINS;
                }
            }
            else if(player1_totalPersuasionDone > player1_EnemyWillPower) {
                return ConversationState.PLAYER_1_WINS;
            } else if(player2_totalPersuasionDone > player2_EnemyWillPower) {
                return ConversationState.PLAYER_2_WINS;
            }
        } else if(player1_Persuasion > 0){
            player1_totalPersuasionDone += (player1_Persuasion / 1000.0f) * timeDelta;
            if(player1_totalPersuasionDone > player1_EnemyWillPower) {
                return ConversationState.PLAYER_1_WINS;
            } 
        } else if(player2_Persuasion > 0) {
            player2_totalPersuasionDone += (player2_Persuasion / 1000.0f) * timeDelta;
            if(player2_totalPersuasionDone > player2_EnemyWillPower) {
                return ConversationState.PLAYER_2_WINS;
            }
        }

        return ConversationState.BATTLING;
    }

    public void addAll(Conversation otherConv) {
        // Return values are ignored, so a second prophet from the other conversation is dropped.
        for (Minion min : otherConv.getParticipants()) {
            addParticipant(min);
        }
    }

    public boolean addParticipant(final Minion min) {
        if (min.getMinionType().isProphet()) {
            // A second prophet is refused; it is neither added nor stopped.
            if (prophet != null) {
                return false;
            } else {
                prophet = min;
            }

        }

        participants.add(min);
        min.dontMove();

        return true;
    }

    public int getId() {
        return id;
    }

    public ConversationOverview getConversationOverview() {

        float player1Val = 0.0f;
        if(player1_Persuasion > 0){
            // Progress is the total divided by the threshold, capped at 1: 3.0 against willpower 6
            // gives 0.5. It reads 0 for a faction that had no persuasion at the last update.
            player1Val = 1.0f / player1_EnemyWillPower * player1_totalPersuasionDone;
        }
        float player2Val = 0.0f;
        if(player2_Persuasion > 0){
            player2Val = 1.0f / player2_EnemyWillPower * player2_totalPersuasionDone;
        }
        return new ConversationOverview(Math.min(player1Val, 1.0f), Math.min(player2Val, 1.0f));
    }

    public boolean hasProphet() {
        return this.prophet != null;
    }

}
