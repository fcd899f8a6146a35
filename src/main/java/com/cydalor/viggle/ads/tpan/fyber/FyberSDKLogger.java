/*
 * Forwards Fyber SDK log output to ViggleLog: constructing one registers it as a FyberLogger
 * listener and enables SDK logging, after which every message is logged under the "FyberSDK" tag
 * as "tag--> message" at the matching level.
 */
package com.cydalor.viggle.ads.tpan.fyber;

import com.cydalor.viggle.util.ViggleLog;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.LoggerListener;

class FyberSDKLogger implements LoggerListener {

    FyberSDKLogger() {
        FyberLogger.addLoggerListener(this);
        FyberLogger.enableLogging(true);
    }

    @Override
    public void log(FyberLogger.Level aLevel, String aTag, String aMessage, Exception aException) {
        // Only ERROR and WARNING pass the exception on; any level without a case here is logged as
        // verbose.
        switch (aLevel) {
            case DEBUG:
                ViggleLog.d("FyberSDK", aTag + "--> " + aMessage);
                break;
            case ERROR:
                ViggleLog.e("FyberSDK", aTag + "--> " + aMessage, aException);
                break;
            case INFO:
                ViggleLog.i("FyberSDK", aTag + "--> " + aMessage);
                break;
            case VERBOSE:
                ViggleLog.v("FyberSDK", aTag + "--> " + aMessage);
                break;
            case WARNING:
                ViggleLog.w("FyberSDK", aTag + "--> " + aMessage, aException);
                break;
            default:
                ViggleLog.v("FyberSDK", aTag + "--> " + aMessage);
                break;
        }
    }
}
