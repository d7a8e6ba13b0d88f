// Platform stand-in: what a form is shown with.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormShowParameter {

    private String formId;
    private String caption;
    private final OpenStyle openStyle = new OpenStyle();
    private final FormConfig formConfig = new FormConfig();
    private CloseCallBack closeCallBack;
    private Map<String, Object> customParams = new HashMap<>();
    private final List<String> plugins = new ArrayList<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public FormConfig getFormConfig() {
        return formConfig;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public List<String> getPlugins() {
        return plugins;
    }
}
