/*
 * Provides one process-wide, replaceable source of tagged local loggers: the outer class's static
 * methods forward to the single enum constant, which holds the current factory and falls back to
 * an AndroidLocalLogger-based factory when none is set.
 */
package com.dravivia.logging;

import com.dravivia.attributesharinglibs.logging.AndroidLocalLogger;

public class AbstractLocalLogFactory {
    public static void setLogFactory(AbstractLocalLogFactory_Creator.LogFactory logFactory) {
        AbstractLocalLogFactory_Creator.INSTANCE.setLogFactory(logFactory);
    }

    public static AbstractLocalLogFactory_Creator.LogFactory getLogFactory() {
        return AbstractLocalLogFactory_Creator.INSTANCE.getLogFactory();
    }

    /** Holds the factory for local loggers; falls back to an AndroidLocalLogger when none is set. */
    public enum AbstractLocalLogFactory_Creator {
        INSTANCE;

        private LogFactory logFactory;

        public LogFactory getLogFactory() {
            // When nothing is set, or null was set, a new AndroidLocalLogger is created on every
            // call rather than stored, so the fallback is never cached and setting null restores
            // it.
            return logFactory == null ? new AndroidLocalLogger() : logFactory;
        }

        public void setLogFactory(LogFactory logFactory) {
            this.logFactory = logFactory;
        }

        public interface LocalLogger {
            void v(Object... messages);
            void e(Object... messages);
        }

        public interface LogFactory {
            LocalLogger getLogger(String tag);
        }
    }
}
