// Platform stand-in: a report's filter panel.
package kd.bos.report.filter;

import kd.bos.form.FormView;
import kd.bos.form.control.Control;

public class ReportFilter extends Control {

    public ReportFilter(String key, FormView view) {
        super(key, view);
    }

    public void search() {
        view.query();
    }
}
