// Platform stand-in: the view of an open form: plug-in, model, controls, log.
package kd.bos.form;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

public class FormView {

    private final FormShowParameter formShowParameter;
    private final FormView parentView;
    private final Consumer<String> out;
    private final JsonNode metadata;
    private final AbstractReportFormPlugin plugin;
    private final Model model;
    private final Map<String, Control> controls = new HashMap<>();
    private FormView childView;

    /** Opens the form with the plug-in its metadata names. */
    public FormView(FormShowParameter formShowParameter, FormView parentView, Consumer<String> out) {
        this.formShowParameter = formShowParameter;
        this.parentView = parentView;
        this.out = out;
        metadata = MetadataServiceHelper.readMetadata(getEntityId());
        try {
            plugin = (AbstractReportFormPlugin) Class.forName(metadata.get("plugin").asText()).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        model = new Model();
        // commonfs is the filter grid
        controls.put("reportlistap", new ReportList("reportlistap", this));
        controls.put("reportfilterap", new ReportFilter("reportfilterap", this));
        model.type.getProperties().forEach((key, prop) -> controls.put(key,
                prop instanceof MulBasedataProp ? new BasedataEdit(key, this) : new Control(key, this)));
        metadata.get("containers").fields().forEachRemaining(items -> {
            String key = items.getKey();
            Container container = "commonfs".equals(key) ? new FilterGrid(key, this) : new Container(key, this);
            items.getValue().forEach(item -> container.getItems().add(controls.get(item.asText())));
            controls.put(key, container);
        });
        this.<FilterGrid>getControl("commonfs").getFilterColumns().addAll((List) SerializationUtils.fromJsonStringToList(
                metadata.get("filtercolumns").toString(), Map.class));
        plugin.setView(this);
        EventObject e = new EventObject(this);
        plugin.registerListener(e);
        plugin.afterCreateNewData(e);
        plugin.beforeBindData(e);
    }

    /** Values by field key. */
    private class Model implements IDataModel {

        private final MainEntityType type = MetadataServiceHelper.getDataEntityType(getEntityId());
        private final Map<String, Object> values = new HashMap<>();

        Model() {
            type.getProperties().forEach((key, prop) -> values.put(key, "boolean".equals(prop.getType()) ? false : null));
        }

        @Override
        public Object getValue(String key) {
            return values.get(key);
        }

        // mulbasedata: ids in, rows {fbasedataid, fbasedataid_id} held
        @Override
        public void setValue(String key, Object value) {
            DynamicProperty prop = type.getProperties().get(key);
            if (value instanceof Object[]) {
                Map<Object, DynamicObject> refs = BusinessDataServiceHelper.loadFromCache((Object[]) value,
                        ((MulBasedataProp) prop).getBaseEntityId());
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (Object id : (Object[]) value) {
                    DynamicObject row = new DynamicObject();
                    row.set("fbasedataid", refs.get(id));
                    row.set("fbasedataid_id", id);
                    rows.add(row);
                }
                value = rows;
            }
            Object oldValue = values.put(key, value);
            if (!Objects.equals(display(oldValue), display(value))) {
                plugin.propertyChanged(new PropertyChangedArgs(prop, new ChangeData[]{new ChangeData(oldValue, value)}));
            }
        }

        @Override
        public MainEntityType getDataEntityType() {
            return type;
        }
    }

    /** Ids for a basedata collection. */
    public static Object display(Object value) {
        return value instanceof DynamicObjectCollection ? ((DynamicObjectCollection) value).stream()
                .map(row -> row.get("fbasedataid_id")).collect(Collectors.toList()) : value;
    }

    public IDataModel getModel() {
        return model;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public FormView getParentView() {
        return parentView;
    }

    public FormView getChildView() {
        return childView;
    }

    public String getEntityId() {
        return formShowParameter.getFormId();
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    /**
     * Only writes the text to the log, while the platform's view shows it to the user as a tip
     * notification.
     */
    public void showTipNotification(String message) {
        log("tip: " + message);
    }

    public void showMessage(String message) {
        log("message: " + message);
    }

    /**
     * Only logs the key, while the platform's view sends the control's current state to the
     * client.
     */
    public void updateView(String key) {
        log("update " + key);
    }

    /**
     * Only logs, while the platform's view enables or disables the listed controls on the client;
     * setVisible below likewise only logs.
     */
    public void setEnable(Boolean enable, String... keys) {
        log("enable " + enable + " " + String.join(",", keys));
    }

    public void setVisible(Boolean visible, String... keys) {
        log("visible " + visible + " " + String.join(",", keys));
    }

    /** A report of this form opens as a child view. */
    public void showForm(FormShowParameter parameter) {
        // Nothing is opened here: the parameters are logged, and a child view is built only for a
        // report of this same form, while the platform opens any requested form in the client.
        String line = "show " + parameter.getFormId() + " " + parameter.getOpenStyle().getShowType();
        if (parameter instanceof BillShowParameter) {
            line += " pk " + ((BillShowParameter) parameter).getPkId() + " " + ((BillShowParameter) parameter).getStatus();
        }
        CloseCallBack callBack = parameter.getCloseCallBack();
        log(line + " caption " + parameter.getCaption() + " params " + parameter.getCustomParams() + " plugins "
                + parameter.getPlugins() + (callBack == null ? "" : " callback " + callBack.getActionId()));
        if (parameter instanceof ReportShowParameter && getEntityId().equals(parameter.getFormId())) {
            childView = new FormView(parameter, this, out);
        }
    }

    public void close(String actionId, Object returnData) {
        plugin.closedCallBack(new ClosedCallBackEvent(actionId, returnData));
    }

    public void invokeOperation(String operateKey) {
        log("operation " + operateKey);
        if ("refresh".equals(operateKey)) {
            query();
        }
        plugin.afterDoOperation(new AfterDoOperationEventArgs(operateKey));
    }

    public void postBack(String key, Object value) {
        BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(getControl(key), value);
        plugin.beforeFieldPostBack(e);
        if (!e.isCancel()) {
            model.setValue(key, value);
        }
    }

    public void query() {
        FilterInfo filter = new FilterInfo();
        // a basedata collection as the rows found
        model.values.forEach((key, value) -> filter.addFilterItem(key, !(value instanceof DynamicObjectCollection) ? value
                : ((DynamicObjectCollection) value).stream().map(row -> row.getDynamicObject("fbasedataid"))
                        .filter(Objects::nonNull).collect(Collectors.toCollection(DynamicObjectCollection::new))));
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filter);
        if (plugin.verifyQuery(queryParam)) {
            plugin.beforeQuery(queryParam);
            log("query " + SerializationUtils.toJsonString(queryParam.getCustomParam()));
        }
    }

    public void log(String line) {
        out.accept(line);
    }
}
