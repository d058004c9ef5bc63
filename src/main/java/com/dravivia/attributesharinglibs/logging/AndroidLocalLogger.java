/*
 * Connects the shared logging factory to Android's Log class. Each logger it returns tags messages
 * with a fixed prefix plus the name it was given.
 */
package com.dravivia.attributesharinglibs.logging;

import android.util.Log;

import com.dravivia.logging.AbstractLocalLogFactory;

public class AndroidLocalLogger implements AbstractLocalLogFactory.AbstractLocalLogFactory_Creator.LogFactory {

    @Override
    public AbstractLocalLogFactory.AbstractLocalLogFactory_Creator.LocalLogger getLogger(final String logInfo) {
        return new AbstractLocalLogFactory.AbstractLocalLogFactory_Creator.LocalLogger() {
            @Override
            public void v(Object... extras) {
                // Joins all arguments with no separator between them, so v("took ", 5, " ms") logs
                // "took 5 ms"; a null argument appears as "null".
                StringBuilder sb = new StringBuilder();
                for (Object obj : extras)
                    sb.append(obj);
                Log.v("DRAVIVIA: " + logInfo, sb.toString());
            }

            @Override
            public void e(Object... extras) {
                StringBuilder sb = new StringBuilder();
                for (Object obj : extras)
                    sb.append(obj);
                Log.e("DRAVIVIA: " + logInfo, sb.toString());
            }
        };
    }
}
