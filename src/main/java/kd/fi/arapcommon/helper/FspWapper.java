/*
 * Edits the plug-in class list of a form show parameter in place. Calling clearPlugins before
 * registerPlugin replaces the registered plug-ins.
 */
package kd.fi.arapcommon.helper;

import kd.bos.form.FormShowParameter;

/**
 * 界面显示参数的插件设置
 */
public class FspWapper {

    private final FormShowParameter fsp;

    public FspWapper(FormShowParameter fsp) {
        this.fsp = fsp;
    }

    public void clearPlugins() {
        fsp.getPlugins().clear();
    }

    public void registerPlugin(String className) {
        fsp.getPlugins().add(className);
    }
}
