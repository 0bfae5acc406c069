// Stand-in for the hrdbs edit-form plugin base (sibling module API).
package kd.hdtc.hrdbs.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HDTCDataBaseEdit extends AbstractFormPlugin {
}
