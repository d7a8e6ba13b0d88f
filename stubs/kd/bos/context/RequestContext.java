// Platform stand-in: the signed-in user's context.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long orgId;

    /**
     * Every caller and every thread gets the same single instance in this stub, whereas the
     * platform keeps a separate context for each request.
     */
    public static RequestContext get() {
        return CURRENT;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
