// Stand-in for the HR history-model SDK helper (host platform API): config of versioned entities.
package kd.sdk.hr.hbp.business.helper.history;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hbp.common.model.history.HisModelEntityConfig;
import standin.Meta;

public class HisModelServiceHelper {

    /** A config when the entity's metadata has "hisModel": true; null otherwise. */
    public static HisModelEntityConfig queryHisModelEntityConfig(String entityNumber) {
        JSONObject meta = entityNumber == null ? null : Meta.get(entityNumber);
        return meta != null && meta.getBooleanValue("hisModel") ? new HisModelEntityConfig() : null;
    }
}
