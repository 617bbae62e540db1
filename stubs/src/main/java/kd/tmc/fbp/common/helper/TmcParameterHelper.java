// Stand-in for the treasury base library's app parameters (not the real product).
package kd.tmc.fbp.common.helper;

public class TmcParameterHelper {
    public static boolean getAppBoolParameter(String appId, long orgId, String key) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static int getAppIntParameter(String appId, long orgId, String key) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static String getAppStringParameter(String appId, long orgId, String key) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
