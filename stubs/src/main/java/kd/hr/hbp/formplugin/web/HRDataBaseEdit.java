// Stand-in for the HR edit-form plugin base (host platform API).
package kd.hr.hbp.formplugin.web;

import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin implements ClickListener {
}
