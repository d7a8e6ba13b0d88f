// Platform stand-in: a form's configured show type.
package kd.bos.form;

public class FormConfig {

    private ShowType showType = ShowType.MainNewTabPage;

    public ShowType getShowType() {
        return showType;
    }
}
