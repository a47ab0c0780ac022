/*
 * Stand-in for the messaging service's client state (it cannot be had here). The controller keeps,
 * in memory, the brand the SDK was initialized for, each brand's authentication and the view
 * params of the conversation shown last; EvdeDex fills it in, the co-browse screen reads it.
 */
package com.evdedex.messaging;

import android.util.Log;

import com.evdedex.infra.ConversationViewParams;
import com.evdedex.infra.auth.LPAuthenticationParams;

import java.util.HashMap;
import java.util.Map;

public class MessagingFactory {

    private static final MessagingFactory INSTANCE = new MessagingFactory();

    private final Controller controller = new Controller();

    public static MessagingFactory getInstance() {
        return INSTANCE;
    }

    public Controller getController() {
        return controller;
    }

    public static class Controller {

        public final AccountsController mAccountsController = new AccountsController();
        private String brandId;
        private ConversationViewParams conversationViewParams;

        public boolean isInitialized() {
            return brandId != null;
        }

        public String getBrandId() {
            return brandId;
        }

        public ConversationViewParams getConversationViewParams() {
            return conversationViewParams;
        }

        public void initialized(String brandId) {
            this.brandId = brandId;
        }

        public void shown(LPAuthenticationParams authenticationParams, ConversationViewParams conversationViewParams) {
            mAccountsController.authentications.put(brandId, authenticationParams);
            this.conversationViewParams = conversationViewParams;
        }

        public void loggedOut() {
            mAccountsController.authentications.remove(brandId);
            brandId = null;
            conversationViewParams = null;
        }

        public void moveToForeground(String brandId, LPAuthenticationParams authenticationParams, ConversationViewParams conversationViewParams) {
            Log.i("MessagingFactory", "moveToForeground brand=" + brandId + " auth=" + authenticationParams.getAuthType() + " " + conversationViewParams);
        }
    }

    public static class AccountsController {

        private final Map<String, LPAuthenticationParams> authentications = new HashMap<>();

        public LPAuthenticationParams getLPAuthenticationParams(String brandId) {
            return authentications.get(brandId);
        }
    }
}
