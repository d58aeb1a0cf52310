// Stand-in for the host platform: who the current request runs for; the host signs one user in.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private final long currUserId = 1L;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }
}
