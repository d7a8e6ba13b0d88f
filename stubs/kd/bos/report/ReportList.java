// Platform stand-in: a report's list of rows, with hyperlink listeners.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.IReportListModel;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {

    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();
    private final List<DynamicObject> rows = new ArrayList<>();

    public ReportList(String key, FormView view) {
        super(key, view);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    public IReportListModel getReportModel() {
        return rows::get;
    }

    /** The host clicks a hyperlink cell. */
    public void click(String fieldName, int rowIndex) {
        hyperClickListeners.forEach(listener -> listener.hyperLinkClick(new HyperLinkClickEvent(this, fieldName, rowIndex)));
    }
}
