// Platform stand-in: a report's list of rows, with hyperlink listeners.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.IReportListModel;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {

    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();

    public ReportList(String key, FormView view) {
        super(key, view);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public IReportListModel getReportModel() {
        throw new UnsupportedOperationException("issue 5");
    }
}
