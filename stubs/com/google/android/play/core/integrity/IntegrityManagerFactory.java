/*
 * Stand-in for the Play Integrity attestation service (it cannot be had here): hands out the
 * StandardIntegrityManager stand-in.
 */
package com.google.android.play.core.integrity;

import android.content.Context;

public final class IntegrityManagerFactory {

    private IntegrityManagerFactory() {
    }

    public static StandardIntegrityManager createStandard(Context context) {
        return new StandardIntegrityManager(context.getPackageName());
    }
}
