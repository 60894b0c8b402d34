package de.dorrevex.wap.common.datamodel.conversation;

/**
 * How far each player has persuaded the others in a conversation, from 0 to 1.
 */
public class ConversationOverview {

    private final float player1Percentage;
    private final float player2Percentage;

    public ConversationOverview(final float player1Percentage, final float player2Percentage) {
        this.player1Percentage = player1Percentage;
        this.player2Percentage = player2Percentage;
    }

    public float getPlayer1Percentage() {
        return player1Percentage;
    }

    public float getPlayer2Percentage() {
        return player2Percentage;
    }
}
