// Platform stand-in: whom to call back when a shown form closes.
package kd.bos.form;

public class CloseCallBack {

    private final String actionId;

    /**
     * The plugin is dropped here; the platform keeps it to route the close event back.
     */
    public CloseCallBack(Object plugin, String actionId) {
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
