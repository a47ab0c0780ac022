/*
 * A one-value enum; ConversationViewParams stores it and prints its name.
 */
package com.evdedex.infra;

/** Which earlier conversations a shown conversation lists. */
public enum LPConversationsHistoryStateToDisplay {
    ALL
}
