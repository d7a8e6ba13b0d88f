// Platform stand-in: a basedata field's edit control.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends Control {

    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public BasedataEdit(String key, FormView view) {
        super(key, view);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    /** The host opens the F7 list, filtered by the listeners. */
    public QFilter showF7() {
        ListShowParameter parameter = new ListShowParameter();
        beforeF7SelectListeners.forEach(listener -> listener.beforeF7Select(new BeforeF7SelectEvent(parameter)));
        return parameter.getListFilterParameter().getFilter();
    }
}
