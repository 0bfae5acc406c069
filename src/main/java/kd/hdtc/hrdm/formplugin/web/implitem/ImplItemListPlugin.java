/*
 * Starts creating migration tasks from the implementation-item list. After the "beginmigrate"
 * operation it loads the selected items and counts those whose "enable" is not "1". If all are
 * disabled it shows a tip; if none are, it opens the "hrdm_createtaskdialog" modal at once; if
 * some are, it asks for confirmation first. On Yes, confirmCallBack checks the BEGIN_MIGRATE
 * permission before opening the same dialog, which receives the selected ids.
 */
package kd.hdtc.hrdm.formplugin.web.implitem;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.implitem.IImplItemDomainService;
import kd.hdtc.hrdm.common.util.InitPermUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public final class ImplItemListPlugin extends HRDataBaseList {
    /**
     * The service is fetched once per plugin instance and used only to load the selected items by
     * id.
     */
    private IImplItemDomainService implItemDomainService = ServiceFactory
            .getService(IImplItemDomainService.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        FormOperate formOperate = (FormOperate) evt.getSource();
        String operateKey = formOperate.getOperateKey();
        //启动迁移
        if (HRStringUtils.equals(operateKey, "beginmigrate")) {
            //查询选择数据中是否有禁用的，如果有，提示；如果全为禁用的，提示只能选择启用的数据
            DynamicObject[] implItemArr = implItemDomainService.getImplItemByIds(getSelectedIdList());
            // Traced example: with 3 selected and 1 disabled, count is 1, so the confirmation is
            // shown. With 3 of 3 disabled, the tip is shown. With nothing selected, both sides are
            // 0 and the tip is shown as well.
            long count = Arrays.stream(implItemArr).filter(implItem -> !HRStringUtils
                    .equals(implItem.getString("enable"), "1")).count();
            if (count == getSelectedIdList().size()) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请至少选择一条已启用的数据。",
                                "ImplItemListPlugin_2", "hdtc-hrdm-formplugin", new Object[] {}));
                return;
            }
            if (count<=0) {
                this.showConfirmPage();
                return;
            }
            this.getView().showConfirm(ResManager.loadKDString("选择的迁移对象中包含已禁用的数据，系统会将禁用的数据移除，只有启用的数据才支持生成迁移任务。",
                    "ImplItemListPlugin_1", "hdtc-hrdm-formplugin", new Object[] {}), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("beginmigrate", this));

        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        if (HRStringUtils.equals(callBackId, "beginmigrate")) {
            if (evt.getResult() == MessageBoxResult.Yes) {
                // The permission is checked only on this confirmed path. A refusal returns without
                // opening the dialog.
                boolean hasPermission = InitPermUtils.hasPermission(getView(), InitPermUtils.BEGIN_MIGRATE,
                        "hrdm_implitem");
                if (!hasPermission) {
                    return;
                }
                this.showConfirmPage();

            }
        }
    }

    private List<Long> getSelectedIdList() {
        // Primary keys are cast to Long and non-positive ids are dropped. The list is rebuilt on
        // each call, so the count check and the dialog parameter both read the current selection.
        return getSelectedRows().stream().map(it -> (Long) it.getPrimaryKeyValue())
                .filter(id -> id > 0).collect(Collectors.toList());
    }


    private void showConfirmPage() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrdm_createtaskdialog");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> customParamMap = Maps.newHashMapWithExpectedSize(3);
        // All selected ids are passed, disabled ones included, under the key "selectids".
        customParamMap.put("selectids", getSelectedIdList());
        parameter.setCustomParams(customParamMap);
        parameter.setCaption(ResManager.loadKDString("创建迁移任务",
                "ImplItemListPlugin_0", "hdtc-hrdm-formplugin", new Object[] {}));
        this.getView().showForm(parameter);
    }
}
