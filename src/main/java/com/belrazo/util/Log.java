package com.belrazo.util;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.common.LogSink;
import com.belrazo.sdk.Logger;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * Utility class to make log and set log level.
 * Levels: 100 none, 200 error, 300 warn, 400 info, 500 debug, 600 verbose.
 *
 */

public class Log {
    /**
     * Null means messages go to android.util.Log; when set, all messages go to this logger
     * instead.
     */
    private static Logger mLogger;
    /**
     * A message is logged when its level is at most this value, so by default error, warn and info
     * pass while debug (500) and verbose (600) are dropped.
     */
    private static int mLevel = 400;

    /**
     * Sends a verbose log message at ALL log level.
     *
     * @param tag     Tag for this message.
     * @param message Message content.
     */
    public static void v(String tag, String message) {
        // Verbose is 600, so it passes only when the level is set to 600 or higher.
        log(600, tag, message, null);
    }

    /**
     * Sends a verbose log message with thrown exception at ALL log level.
     *
     * @param tag     Tag for this message.
     * @param message Message content.
     * @param thrown  Thrown exception.
     */
    public static void v(String tag, String message, Throwable thrown) {
        log(600, tag, message, thrown);
    }

    /**
     * Sends a verbose log message with arguments at ALL log level.
     *
     * @param tag              Tag for this message.
     * @param formattedMessage Message format content.
     * @param arguments        Arguments.
     */
    public static void v(String tag, String formattedMessage, Object... arguments) {
        // When the third argument is a Throwable, Java picks the fixed-arity overload above, not
        // this varargs one.
        formatAndLog(600, tag, formattedMessage, arguments);
    }

    /**
     * Sends a debug log message at DEBUG log level.
     *
     * @param tag     Tag for this message.
     * @param message Message content.
     */
    public static void d(String tag, String message) {
        // Off by default; it needs a level of at least 500.
        log(500, tag, message, null);
    }

    /**
     * Sends a debug log message with thrown exception at DEBUG log level.
     *
     * @param tag     Tag for this message.
     * @param message Message content.
     * @param thrown  Thrown exception.
     */
    public static void d(String tag, String message, Throwable thrown) {
        log(500, tag, message, thrown);
    }

    /**
     * Sends a debug log message with arguments at DEBUG log level.
     *
     * @param tag              Tag for this message.
     * @param formattedMessage Message format content.
     * @param arguments        Arguments.
     */
    public static void d(String tag, String formattedMessage, Object... arguments) {
        formatAndLog(500, tag, formattedMessage, arguments);
    }

    /**
     * Sends an info log message at INFO log level.
     *
     * @param tag     Tag for this message.
     * @param message Message content.
     */
    public static void i(String tag, String message) {
        log(400, tag, message, null);
    }

    /**
     * Sends an info log message with thrown exception at INFO log level.
     *
     * @param tag     Tag for this message.
     * @param message Message content.
     * @param thrown  Thrown exception.
     */
    public static void i(String tag, String message, Throwable thrown) {
        log(400, tag, message, thrown);
    }

    /**
     * Sends an info log message with arguments at INFO log level.
     *
     * @param tag              Tag for this message.
     * @param formattedMessage Message format content.
     * @param arguments        Arguments.
     */
    public static void i(String tag, String formattedMessage, Object... arguments) {
        formatAndLog(400, tag, formattedMessage, arguments);
    }

    /**
     * Sends a warn log message at WARN log level.
     *
     * @param tag     Tag for this message.
     * @param message Message content.
     */
    public static void w(String tag, String message) {
        log(300, tag, message, null);
    }

    /**
     * Sends a warn log message with thrown exception at WARN log level.
     *
     * @param tag     Tag for this message.
     * @param message Message content.
     * @param thrown  Thrown exception.
     */
    public static void w(String tag, String message, Throwable thrown) {
        log(300, tag, message, thrown);
    }

    /**
     * Sends a warn log message with arguments at WARN log level.
     *
     * @param tag              Tag for this message.
     * @param formattedMessage Message format content.
     * @param arguments        Arguments.
     */
    public static void w(String tag, String formattedMessage, Object... arguments) {
        formatAndLog(300, tag, formattedMessage, arguments);
    }

    /**
     * Sends an error log message at ERROR log level.
     *
     * @param tag     Tag for this message.
     * @param message Message content.
     */
    public static void e(String tag, String message) {
        log(200, tag, message, null);
    }

    /**
     * Sends an error log message with thrown exception at ERROR log level.
     *
     * @param tag     Tag for this message.
     * @param message Message content.
     * @param thrown  Thrown exception.
     */
    public static void e(String tag, String message, Throwable thrown) {
        log(200, tag, message, thrown);
    }

    /**
     * Sends a error log message with arguments at ERROR log level.
     *
     * @param tag              Tag for this message.
     * @param formattedMessage Message format content.
     * @param arguments        Arguments.
     */
    public static void e(String tag, String formattedMessage, Object... arguments) {
        formatAndLog(200, tag, formattedMessage, arguments);
    }

    /**
     * Sets the logger.
     *
     * @param logger Will use android log if it's null.
     */
    public static void setLogger(Logger logger) {
        // Also routes SDK-side log output through the logger, but only the d, w and e calls; i and
        // v are not forwarded.
        mLogger = logger;
        if (mLogger != null) {
            // The sink reads the static mLogger on every call, so a later change of mLogger also
            // changes where these messages go.
            SdkProvider.getInstance().setLogSink(new LogSink() {
                @Override
                public void d(String tag, String msg) {
                    mLogger.d(tag, msg);
                }

                @Override
                public void w(String tag, String msg) {
                    mLogger.w(tag, msg);
                }

                @Override
                public void e(String tag, String msg) {
                    mLogger.e(tag, msg);
                }
            });
        } else {
            // Clears the SDK sink, so the SDK side goes back to its own output.
            SdkProvider.getInstance().setLogSink(null);
        }
    }

    /**
     * Sets the logger for UT
     *
     * @param logger Will use android log if it's null.
     */
    public static void setLoggerForUnitTest(Logger logger) {
        // Changes only mLogger and leaves the SdkProvider option untouched, so tests need no
        // SdkProvider.
        mLogger = logger;
    }

    /**
     * Sets the log level. Default is 400 (info).
     *
     * @param level Messages whose level value is less than or equal to this are logged, through the
     *              logger if it is set, otherwise through the corresponding android log method.
     */
    public static void setLogLevel(int level) {
        // Any value is stored, even one outside the switch; isLoggable compares numerically, so
        // 450 logs info but not debug.
        mLevel = level;
        switch (level) {

            // Levels map onto the SDK only from the values listed below; the local filter uses
            // mLevel whatever the value.
            case 100:
                SdkProvider.getInstance().setLogLevel(BelrazoSdk.LogLevel.NONE);
                break;
            case 200:
                SdkProvider.getInstance().setLogLevel(BelrazoSdk.LogLevel.ERROR);
                break;
            case 300:
            // Info (400) sets the SDK to WARN, the same as warn (300).
            case 400:
                SdkProvider.getInstance().setLogLevel(BelrazoSdk.LogLevel.WARN);
                break;
            case 500:
                SdkProvider.getInstance().setLogLevel(BelrazoSdk.LogLevel.DEBUG);
                break;
            // Verbose (600) and any other value leave the SDK level as it was before this call.
            default:
                break;
        }
    }

    /**
     * Lower numbers are more severe; at level 100 nothing is logged because the lowest message
     * level is 200.
     */
    public static boolean isLoggable(int level) {
        return level <= mLevel;
    }

    private static void formatAndLog(int level, String tag, String formattedMessage, Object... params) {
        // Checked before formatting so a disabled level skips the formatting cost; log repeats the
        // check.
        if (isLoggable(level)) {
            FormattingTuple ft = MessageFormatter.arrayFormat(formattedMessage, params);
            // A throwable returned by the formatter goes to the throwable overloads, just like an
            // explicit thrown argument.
            log(level, tag, ft.getMessage(), ft.getThrowable());
        }
    }


    /**
     * Only the exact values 200 to 600 in steps of 100 produce output; other loggable values are
     * silently dropped.
     */
    private static void log(int level, String tag, String message, Throwable thrown) {
        if (isLoggable(level)) {
            // With no logger set, each level maps to the android.util.Log method of the same name.
            if (mLogger == null) {
                switch (level) {

                    case 200:
                        if (thrown == null) {
                            android.util.Log.e(tag, message);
                        } else {
                            android.util.Log.e(tag, message, thrown);
                        }
                        break;
                    case 300:
                        if (thrown == null) {
                            android.util.Log.w(tag, message);
                        } else {
                            android.util.Log.w(tag, message, thrown);
                        }
                        break;
                    case 400:
                        if (thrown == null) {
                            android.util.Log.i(tag, message);
                        } else {
                            android.util.Log.i(tag, message, thrown);
                        }
                        break;
                    case 500:
                        if (thrown == null) {
                            android.util.Log.d(tag, message);
                        } else {
                            android.util.Log.d(tag, message, thrown);
                        }
                        break;
                    case 600:
                        if (thrown == null) {
                            android.util.Log.v(tag, message);
                        } else {
                            android.util.Log.v(tag, message, thrown);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Same mapping as above, but to the Logger methods; level 100 has no case and is
                // never written.
                switch (level) {
                    case 200:
                        if (thrown == null) {
                            mLogger.e(tag, message);
                        } else {
                            mLogger.e(tag, message, thrown);
                        }
                        break;
                    case 300:
                        if (thrown == null) {
                            mLogger.w(tag, message);
                        } else {
                            mLogger.w(tag, message, thrown);
                        }
                        break;
                    case 400:
                        if (thrown == null) {
                            mLogger.i(tag, message);
                        } else {
                            mLogger.i(tag, message, thrown);
                        }
                        break;
                    case 500:
                        if (thrown == null) {
                            mLogger.d(tag, message);
                        } else {
                            mLogger.d(tag, message, thrown);
                        }
                        break;
                    case 600:
                        if (thrown == null) {
                            mLogger.v(tag, message);
                        } else {
                            mLogger.v(tag, message, thrown);
                        }
                        break;
                    default:
                        break;

                }
            }
        }
    }
}
