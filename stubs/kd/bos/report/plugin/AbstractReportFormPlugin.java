// Platform stand-in: base of a report form's plug-in; the form runtime calls its handlers.
package kd.bos.report.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;

public abstract class AbstractReportFormPlugin {

    private FormView view;
    private final Map<String, String> pageCache = new HashMap<>();

    public void setView(FormView view) {
        this.view = view;
    }

    public FormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public Map<String, String> getPageCache() {
        return pageCache;
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    public void closedCallBack(ClosedCallBackEvent e) {
    }
}
