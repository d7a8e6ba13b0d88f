// Platform stand-in: a filter grid, a container whose columns can be chosen.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.FormView;
import kd.bos.form.container.Container;

public class FilterGrid extends Container {

    private List<Map<String, Object>> filterColumns = new ArrayList<>();

    public FilterGrid(String key, FormView view) {
        super(key, view);
    }

    public List<Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }

    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        this.filterColumns = filterColumns;
        view.log(getKey() + " columns " + filterColumns.stream().map(col -> col.get("fieldName")).collect(Collectors.toList()));
    }
}
