// Stand-in for the HR import/export template service (host platform API): template file download.
package kd.hr.hies.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hies.api.dto.HiesResult;
import standin.ImportExport;
import standin.Store;

public class HRImExptTemplateServiceHelper {

    /** Writes the template's CSV file (header = its entity's fields) and answers its path as data. */
    public static HiesResult downloadTpl(long templateConfId) {
        DynamicObject tpl = Store.load("hies_diaetplconf", templateConfId);
        if (tpl == null) {
            return new HiesResult(false, "import/export template " + templateConfId + " does not exist", null);
        }
        return new HiesResult(true, null, ImportExport.writeTemplate(tpl));
    }
}
