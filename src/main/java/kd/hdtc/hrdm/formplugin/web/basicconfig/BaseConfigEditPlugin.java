/*
 * Edit plugin for a basic configuration record whose value is kept either in the plain value field
 * or, when useenc is set, in valueenc. On new or loaded data, and whenever useenc changes, exactly
 * one of the two fields is made mandatory. A change of the flag also clears both fields, so no
 * stale value stays in the field that no longer applies. After operations listed in
 * CLEAR_CACHE_OP_LIST it drops the record's cache entries. After every operation it then reads the
 * config for this number through the domain service.
 */
package kd.hdtc.hrdm.formplugin.web.basicconfig;

import java.util.EventObject;
import java.util.Optional;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.TextEdit;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.config.IInitBaseConfigDomainService;
import kd.hdtc.hrdm.common.constants.BaseConfigConstants;
import kd.hdtc.hrdm.common.util.HrdmCacheUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public final class BaseConfigEditPlugin extends HRDataBaseEdit {

    private static final String USE_ENC = "useenc";

    private IInitBaseConfigDomainService initBaseConfigDomainService =
        ServiceFactory.getService(IInitBaseConfigDomainService.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        changeValueMustInputOption(getModel().getDataEntity().getBoolean(USE_ENC));
    }

    /**
     * Does the same as afterCreateNewData for an existing record, so the mandatory state matches
     * the stored flag.
     */
    public void afterLoadData(EventObject e) {
        changeValueMustInputOption(getModel().getDataEntity().getBoolean(USE_ENC));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String property = Optional.ofNullable(e.getProperty())
            .map(IDataEntityProperty::getName)
            .orElse("");
        if (HRStringUtils.equals(USE_ENC, property)) {
            // An absent or empty change set counts as false, and so does a null new value, because
            // Optional's map then yields empty.
            boolean useenc = Optional.ofNullable(e.getChangeSet())
                .filter(c -> c.length > 0)
                .map(changeData -> changeData[0])
                .map(ChangeData::getNewValue)
                .map(flag -> (Boolean)flag)
                .orElse(false);
            changeValueMustInputOption(useenc);
            // Both fields are cleared on every flip, so text typed before the switch is not saved.
            changeValueToNull();
        }
    }

    private void changeValueToNull() {
        getModel().setValue("value", null);
        getModel().setValue("valueenc", null);
    }

    /**
     * With useenc true, valueenc is required and value is optional; with false, it is the other
     * way round.
     */
    private void changeValueMustInputOption(boolean useenc) {
        ((TextEdit)getControl("value")).setMustInput(!useenc);
        ((TextEdit)getControl("valueenc")).setMustInput(useenc);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if (BaseConfigConstants.CLEAR_CACHE_OP_LIST.contains(afterDoOperationEventArgs.getOperateKey())) {
            // Two keys are removed: the bare number and number#configtype, for example "abc" and
            // "abc#1".
            HrdmCacheUtils.remove(getModel().getDataEntity().getString("number"));
            HrdmCacheUtils.remove(getModel().getDataEntity().getString("number")
                + "#" + getModel().getDataEntity().getString("configtype"));
        }
        // Runs after every operation, not only the cache-clearing ones, and reads the config for
        // the current number again.
        initBaseConfigDomainService.get(getModel().getDataEntity().getString("number"));

    }

}
