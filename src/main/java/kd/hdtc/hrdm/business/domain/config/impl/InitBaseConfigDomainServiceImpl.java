/*
 * Base configuration lookup: the enabled hrdm_baseconfig row with the number, its value cached
 * under the number until the config form drops it.
 */
package kd.hdtc.hrdm.business.domain.config.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdm.business.domain.config.IInitBaseConfigDomainService;
import kd.hdtc.hrdm.common.util.HrdmCacheUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InitBaseConfigDomainServiceImpl implements IInitBaseConfigDomainService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrdm_baseconfig");

    @Override
    public String get(String configNumber) {
        String value = HrdmCacheUtils.get(configNumber);
        if (value != null) {
            return value;
        }
        DynamicObject config = helper.queryOne("useenc,value,valueenc",
            new QFilter("number", "=", configNumber).and(new QFilter("enable", "=", "1")));
        if (config == null) {
            return null;
        }
        // An encrypted value is handed out as stored.
        value = config.getString(config.getBoolean("useenc") ? "valueenc" : "value");
        HrdmCacheUtils.put(configNumber, value);
        return value;
    }
}
