/*
 * Stand-in for the device-profiling service (it cannot be had here). A profiling run answers on
 * the main looper: OK with a session id made for that run once init has been given an org id,
 * NOT_CONFIGURED with no session otherwise.
 */
package com.lexisnexisrisk.threatmetrix;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class TMXProfiling {

    private static final String TAG = "TMXProfiling";
    private static final TMXProfiling INSTANCE = new TMXProfiling();

    private TMXConfig config;

    public enum Status {
        OK("Okay"),
        NOT_CONFIGURED("Not configured");

        private final String desc;

        Status(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    public static final class Result {
        private final Status status;
        private final String sessionId;

        Result(Status status, String sessionId) {
            this.status = status;
            this.sessionId = sessionId;
        }

        public Status getStatus() {
            return status;
        }

        public String getSessionID() {
            return sessionId;
        }
    }

    public interface Callback {
        void complete(Result result);
    }

    public static TMXProfiling getInstance() {
        return INSTANCE;
    }

    public void init(TMXConfig config) {
        Log.i(TAG, "init orgId=" + config.orgId + " fpServer=" + config.fpServer);
        this.config = config;
    }

    public void profile(TMXProfilingOptions options, Callback callback) {
        // The session id is only a random value made here, and nothing is gathered or sent to
        // fpServer, unlike the real service, whose run profiles the device.
        Result result = config == null || config.orgId == null
                ? new Result(Status.NOT_CONFIGURED, null)
                : new Result(Status.OK, UUID.randomUUID().toString().replace("-", ""));
        Log.i(TAG, "profile behavioSec=" + options.behavioSec + " -> " + result.status + " " + result.sessionId);
        new Handler(Looper.getMainLooper()).post(() -> callback.complete(result));
    }
}
