/*
 * Stand-in for the Play Integrity attestation service (it cannot be had here). A token is the
 * URL-safe Base64 of the SHA-256 of the package name, the cloud project number and the request
 * hash, so it changes with each of them; a request with no hash fails.
 */
package com.google.android.play.core.integrity;

import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class StandardIntegrityManager {

    private static final String TAG = "StandardIntegrity";

    private final String packageName;

    StandardIntegrityManager(String packageName) {
        this.packageName = packageName;
    }

    public Task<StandardIntegrityTokenProvider> prepareIntegrityToken(PrepareIntegrityTokenRequest request) {
        Log.i(TAG, "prepareIntegrityToken cloudProjectNumber=" + request.cloudProjectNumber);
        return Tasks.forResult(new StandardIntegrityTokenProvider(packageName, request.cloudProjectNumber));
    }

    public static final class PrepareIntegrityTokenRequest {
        private final long cloudProjectNumber;

        private PrepareIntegrityTokenRequest(long cloudProjectNumber) {
            this.cloudProjectNumber = cloudProjectNumber;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private long cloudProjectNumber;

            public Builder setCloudProjectNumber(long cloudProjectNumber) {
                this.cloudProjectNumber = cloudProjectNumber;
                return this;
            }

            public PrepareIntegrityTokenRequest build() {
                return new PrepareIntegrityTokenRequest(cloudProjectNumber);
            }
        }
    }

    public static final class StandardIntegrityTokenRequest {
        private final String requestHash;

        private StandardIntegrityTokenRequest(String requestHash) {
            this.requestHash = requestHash;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private String requestHash;

            public Builder setRequestHash(String requestHash) {
                this.requestHash = requestHash;
                return this;
            }

            public StandardIntegrityTokenRequest build() {
                return new StandardIntegrityTokenRequest(requestHash);
            }
        }
    }

    public static final class StandardIntegrityTokenProvider {
        private final String packageName;
        private final long cloudProjectNumber;

        StandardIntegrityTokenProvider(String packageName, long cloudProjectNumber) {
            this.packageName = packageName;
            this.cloudProjectNumber = cloudProjectNumber;
        }

        public Task<StandardIntegrityToken> request(StandardIntegrityTokenRequest request) {
            Log.i(TAG, "request requestHash=" + request.requestHash);
            if (request.requestHash == null) {
                return Tasks.forException(new IllegalArgumentException("The request hash is missing."));
            }
            try {
                // Made locally in this stub; Google Play returns an encrypted, signed verdict that
                // is decoded server-side.
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                        (packageName + ":" + cloudProjectNumber + ":" + request.requestHash).getBytes(StandardCharsets.UTF_8));
                return Tasks.forResult(new StandardIntegrityToken(
                        Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)));
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    public static final class StandardIntegrityToken {
        private final String token;

        StandardIntegrityToken(String token) {
            this.token = token;
        }

        public String token() {
            return token;
        }
    }
}
