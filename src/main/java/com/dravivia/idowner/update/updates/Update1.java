package com.dravivia.idowner.update.updates;

import android.content.Context;

import com.dravivia.logging.SecureLogger;

import javax.inject.Inject;

/**
 * <h1>Update1</h1>
 * <p>
 * The first update step: records that this install has been brought to version 1.
 */
public class Update1 {

    public static final int VERSION = 1;

    @Inject
    SecureLogger logger;

    public void apply(Context context) {
        logger.i(SecureLogger.Message.AppUpdateEvent.APP_UPDATE_EVENT);
    }
}
