package kd.fi.arapcommon.report.acctage;

/**
 * 账龄分组设置界面的插件
 */
public class AcctageRptSettingPlugin {
}
