// Stand-in for the HR micro-service gateway (host platform API): the integration service's data-copy call.
package kd.hr.hbp.business.servicehelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.Store;

public class HRMServiceHelper {

    private static int seq;

    /**
     * Calls a service of another cloud/app. Known here: "ISCDataCopyService"."execute"(schemeNumber,
     * params map, ...) — writes an `isc_data_copy_execution` record and answers {success, msg, execution_number}.
     */
    public static Object invokeBizService(String cloudId, String appId, String service, String method, Object... args) {
        if ("ISCDataCopyService".equals(service) && "execute".equals(method)) {
            return executeDataCopy(args.length > 0 ? (String) args[0] : null, args.length > 1 ? args[1] : null);
        }
        throw new UnsupportedOperationException(cloudId + "/" + appId + " " + service + "." + method);
    }

    private static Map<String, Object> executeDataCopy(String schemeNumber, Object params) {
        String number = "DC" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ++seq;
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("isc_data_copy_execution");
        record.set("number", number);
        record.set("schemenumber", schemeNumber);
        record.set("status", "C");
        record.set("params", JSON.toJSONString(params));
        Store.save(record);
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("msg", "");
        result.put("execution_number", number);
        return result;
    }
}
