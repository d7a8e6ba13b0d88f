// Platform stand-in: the view of an open form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public class FormView {

    public IDataModel getModel() {
        throw new UnsupportedOperationException("issue 5");
    }

    public FormShowParameter getFormShowParameter() {
        throw new UnsupportedOperationException("issue 5");
    }

    public FormView getParentView() {
        throw new UnsupportedOperationException("issue 5");
    }

    public String getEntityId() {
        throw new UnsupportedOperationException("issue 5");
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void showTipNotification(String message) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void showMessage(String message) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void updateView(String key) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void setEnable(Boolean enable, String... keys) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void setVisible(Boolean visible, String... keys) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void showForm(FormShowParameter parameter) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void invokeOperation(String operateKey) {
        throw new UnsupportedOperationException("issue 5");
    }
}
