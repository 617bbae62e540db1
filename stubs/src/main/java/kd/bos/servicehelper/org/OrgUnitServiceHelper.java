// Stand-in for the host platform's org unit service (not the real product).
package kd.bos.servicehelper.org;

public class OrgUnitServiceHelper {
    public static long getRootOrgId() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
