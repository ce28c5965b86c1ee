/* Stand-in for ViseLog's ViseLog: the config chain, plant(tree) and d(Object) that this project
 * calls; messages go to every planted tree while logging is allowed and at or above the level.
 * Written for this project from its callers. */
package com.vise.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ViseLog {
    private static final LogConfig config = new LogConfig();
    private static final List<Tree> trees = new ArrayList<>();

    public static LogConfig getLogConfig() {
        return config;
    }

    public static synchronized void plant(Tree tree) {
        trees.add(tree);
    }

    public static synchronized void d(Object message) {
        if (!config.allowLog || Log.DEBUG < config.level) {
            return;
        }
        for (Tree tree : trees) {
            tree.log(Log.DEBUG, config.tagPrefix, String.valueOf(message));
        }
    }

    /**
     * Logging switches. Borders and the format tag are accepted for the chain but not used.
     */
    public static class LogConfig {
        private boolean allowLog;
        private String tagPrefix = "ViseLog";
        private int level = Log.VERBOSE;

        public LogConfig configAllowLog(boolean allowLog) {
            this.allowLog = allowLog;
            return this;
        }

        public LogConfig configShowBorders(boolean showBorders) {
            return this;
        }

        public LogConfig configTagPrefix(String tagPrefix) {
            this.tagPrefix = tagPrefix;
            return this;
        }

        public LogConfig configFormatTag(String formatTag) {
            return this;
        }

        public LogConfig configLevel(int level) {
            this.level = level;
            return this;
        }
    }

    /**
     * A log output.
     */
    public abstract static class Tree {
        protected abstract void log(int priority, String tag, String message);
    }
}
