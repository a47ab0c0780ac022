/*
 * The message text is fixed at construction; the items-per-row count and the frequency are set
 * afterwards and default to 0 and null. Only toString reads them.
 */
package com.evdedex.infra.model;

/** The message a conversation opens with, how many items it shows per row and how often it shows. */
public class LPWelcomeMessage {

    public enum MessageFrequency {
        EVERY_CONVERSATION
    }

    private final String message;
    private int numberOfItemsPerRow;
    private MessageFrequency messageFrequency;

    public LPWelcomeMessage(String message) {
        this.message = message;
    }

    public void setNumberOfItemsPerRow(int numberOfItemsPerRow) {
        this.numberOfItemsPerRow = numberOfItemsPerRow;
    }

    public void setMessageFrequency(MessageFrequency messageFrequency) {
        this.messageFrequency = messageFrequency;
    }

    @Override
    public String toString() {
        // For example, message Hi, 2 per row and EVERY_CONVERSATION print the quoted Hi followed
        // by "2 per row EVERY_CONVERSATION".
        return "\"" + message + "\" " + numberOfItemsPerRow + " per row " + messageFrequency;
    }
}
