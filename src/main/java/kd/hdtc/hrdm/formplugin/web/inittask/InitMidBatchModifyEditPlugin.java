/*
 * Drives a batch-modify dialog that sets one chosen field on many rows of an entity at once. When
 * the form's data is created, it reads the fields of the entity given by the "dataFormId" custom
 * parameter and fills the "fieldnames" combo with them. It also saves a JSON map from field key to
 * InitMiddleField (type, caption, length, combo items) in the page cache. Picking a field reads
 * that cached map, shows the editor control named after the field's type, and hides the one for
 * the previous pick. On "batch_save" it checks the input and passes "primaryKeys", "dataFormId"
 * and "taskid" to the operation. Afterwards it logs any failure and returns the success flag to
 * the parent view.
 */
package kd.hdtc.hrdm.formplugin.web.inittask;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.EmailField;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.LargeTextField;
import kd.bos.metadata.entity.commonfield.MulComboField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TelephoneField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.commonfield.TimeField;
import kd.bos.orm.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdm.common.bean.InitMiddleField;
import kd.hdtc.hrdm.common.constants.InitMidTableModifyConstants;
import kd.hdtc.hrdm.common.exception.KDHrdmException;
import kd.hdtc.hrdm.common.util.ControlUtils;
import kd.hdtc.hrdm.common.util.ConvertUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @description 中间表批量修改
 */
public final class InitMidBatchModifyEditPlugin extends HRDataBaseEdit {

    private static final Log LOG = LogFactory.getLog(InitMidBatchModifyEditPlugin.class);
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        // Reacts only to the field picker, and only to the first entry of the change set.
        if ("fieldnames".equals(propertyChangedArgs.getProperty().getName())) {
            Object newValue = propertyChangedArgs.getChangeSet()[0].getNewValue();
            // A cleared picker becomes an empty string, so the block below is skipped and the
            // editor shown for the last pick stays visible.
            String fieldName = newValue == null ? "" : newValue.toString();
            if (!HRStringUtils.isEmpty(fieldName)) {
                String fieldNameFieldTypeMapStr = this.getPageCache().get("fieldNumberFieldInfoMap");
                Map<String, Object> fieldNumberFieldInfoMap = Maps.newHashMapWithExpectedSize(16);
                try {
                    // The cache entry is written by createNewData, so that hook must have run
                    // first; if parsing throws, the empty map made above is kept and nothing is
                    // shown.
                    fieldNumberFieldInfoMap = HRJSONUtils.cast(fieldNameFieldTypeMapStr, Map.class);
                } catch (Exception e) {
                    LOG.error("InitMidBatchModifyEditPlugin  propertyChanged error{}", e.getMessage());
                }
                if (!CollectionUtils.isEmpty(fieldNumberFieldInfoMap)) {
                    // Cached values come back as generic JSON objects rather than beans, so each
                    // entry is serialised and parsed again to rebuild an InitMiddleField.
                    InitMiddleField fieldInfo = JSONObject.parseObject(JSONObject.toJSONString(fieldNumberFieldInfoMap.get(fieldName)), InitMiddleField.class);
                    // The editor control key is the lower-cased type name, e.g. "TextField" gives
                    // "textfield"; types getFieldType does not recognise carry "" and show no
                    // editor.
                    String showField = fieldInfo.getFieldType().toLowerCase();
                    if (!HRStringUtils.isEmpty(showField)) {
                        this.getModel().setValue("showfield", showField);
                        // The stored length is read back by checkFieldLength at save time; only
                        // text-like types set it.
                        this.getModel().setValue("textlength", fieldInfo.getLength());
                        FieldEdit fieldEdit = this.getControl(showField);
                        fieldEdit.setCaption(fieldInfo.getFieldName());
                        // One combo editor serves every combo field, so its items are replaced
                        // each time with the items of the picked field.
                        if (MulComboField.class.getSimpleName().equals(fieldInfo.getFieldType())) {
                            ((MulComboEdit) fieldEdit).setComboItems(getComboItems(fieldInfo));
                        } else if (ComboField.class.getSimpleName().equals(fieldInfo.getFieldType())) {
                            ((ComboEdit) fieldEdit).setComboItems(getComboItems(fieldInfo));
                        }
                        // 隐藏之前选择字段对应的编辑控件
                        if (propertyChangedArgs.getChangeSet()[0].getOldValue() != null && !HRStringUtils.isEmpty(propertyChangedArgs.getChangeSet()[0].getOldValue().toString())) {
                            // The old key is looked up in the same map to find which editor
                            // control is currently showing.
                            String oldField = propertyChangedArgs.getChangeSet()[0].getOldValue().toString();
                            InitMiddleField hideFieldInfo = JSONObject.parseObject(JSONObject.toJSONString(fieldNumberFieldInfoMap.get(oldField)), InitMiddleField.class);
                            String hideFieldName = hideFieldInfo.getFieldType().toLowerCase();
                            if (!HRStringUtils.isEmpty(hideFieldName)) {
                                this.getView().setVisible(Boolean.FALSE, hideFieldName);
                            }
                        }
                        // Showing runs after hiding, so when the old and new fields share a type,
                        // the shared editor is hidden and then shown again, and it ends visible.
                        this.getView().setVisible(Boolean.TRUE, showField);
                        this.getView().updateView();
                    }
                }
            }
        }
    }

    /**
     * Copies each metadata combo item's value and caption into a form ComboItem, keeping the
     * metadata order.
     */
    private List<ComboItem> getComboItems(InitMiddleField fieldInfo) {
        List<ComboItem> itemList = Lists.newArrayListWithCapacity(fieldInfo.getItemList().size());
        for (kd.bos.metadata.entity.commonfield.ComboItem cItem : fieldInfo.getItemList()) {
            ComboItem comboItem = new ComboItem();
            comboItem.setValue(cItem.getValue());
            comboItem.setCaption(cItem.getCaption());
            itemList.add(comboItem);
        }
        return itemList;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Other operations pass through with only the base class handling.
        if ("batch_save".equals(((DefaultEntityOperate) args.getSource()).getOperateKey())) {
            Object value = this.getModel().getValue("fieldnames");
            // With no field picked, the save is cancelled and the user gets a tip.
            if (ObjectUtils.isEmpty(value)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择需要修订的字段。", "InitMidBatchModifyEditPlugin_1", "hdtc-hrdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // This may cancel the operation, but the option variables below are still set; the
            // cancel flag stays in force.
            checkFieldLength(args);
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            Object primaryKeys = showParameter.getCustomParam("primaryKeys");
            Object dataFormId = showParameter.getCustomParam("dataFormId");
            OperateOption option = ((DefaultEntityOperate) args.getSource()).getOption();
            // "primaryKeys" and "dataFormId" must be present, since toString is called on them
            // directly; a missing "taskid" becomes the text "null" through String.valueOf.
            option.setVariableValue("primaryKeys", primaryKeys.toString());
            option.setVariableValue("dataFormId", dataFormId.toString());
            Object taskId = showParameter.getCustomParam("taskid");
            option.setVariableValue("taskid", String.valueOf(taskId));
        }
    }

    /**
     * Runs only when the shown editor is in TEXT_FIELD_LIST. Plain text is measured in UTF-8
     * bytes, e.g. with a limit of 10, "abcdef" (6 bytes) passes but four CJK characters (12 bytes)
     * fail.
     */
    private void checkFieldLength(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        String showField = ConvertUtils.toString(this.getModel().getValue("showfield"));
        int textLen = ConvertUtils.toInteger(this.getModel().getValue("textlength"));
        if (InitMidTableModifyConstants.TEXT_FIELD_LIST.contains(showField)) {
            String value = this.getModel().getValue(showField).toString();
            // An empty value skips the length check.
            if (HRStringUtils.isEmpty(value)) {
                return;
            }
            try {
                int length = value.getBytes("UTF-8").length;
                boolean sign = Integer.compare(textLen, length) < 0;
                if (this.getModel().getValue(showField) instanceof OrmLocaleValue) {
                    OrmLocaleValue ormLocaleValue = (OrmLocaleValue) this.getModel().getValue(showField);
                    // For a multilingual value, the byte-based result is replaced by a check on
                    // each language's character count. With a limit of 5, {"zh_CN": "你好"} passes
                    // with length 2, even though it is 6 bytes.
                    sign = ormLocaleValue.entrySet().stream().anyMatch(it -> Integer.compare(textLen, it.getValue().length()) < 0);
                }
                if (sign) {
                    this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("输入长度超长，最大长度：%1$s。",
                            "InitMidBatchModifyEditPlugin_0",
                            "hdtc-hrdm-formplugin", new Object[0]), textLen));
                    beforeDoOperationEventArgs.setCancel(true);
                }
            } catch (UnsupportedEncodingException e) {
                LOG.error("InitMidBatchModifyEditPlugin  checkFieldLength error{}", e.getMessage());
                // The Java platform always provides UTF-8, so this path is not expected in
                // practice; if taken, the error is logged and rethrown as a KDHrdmException.
                throw new KDHrdmException(e.getMessage());
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (operateKey.equals("batch_save")) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            boolean success = operationResult.isSuccess();
            if (!success) {
                if (!ObjectUtils.isEmpty(operationResult.getMessage())) {
                    LOG.error("batchModify fail, the error is {}; ", operationResult.getMessage());
                }
                // Validation results are grouped into a map from row id to its messages; the map
                // is only logged.
                Map<Long, Set<String>> errorMsgMap = ConvertUtils.saveOpErrorConvert(operationResult.getValidateResult());
                LOG.error("batchModify fail, the exception is {}; ", errorMsgMap.toString());
            }
            // The parent always gets a boolean, true or false, whether or not the save succeeded.
            this.getView().returnDataToParent(success);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Object dataFormId = showParameter.getCustomParam("dataFormId");
        // Copies the target entity's form id from the show parameters into the "data_formid" field
        // before binding.
        this.getModel().setValue("data_formid", dataFormId);
    }

    /**
     * Without "dataFormId" the picker gets no items and nothing is cached, so later picks find no
     * field info.
     */
    public void createNewData(BizDataEventArgs e) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Object dataFormId = showParameter.getCustomParam("dataFormId");
        List<ComboItem> itemList = new ArrayList<>();
        ComboEdit comboEdit = this.getControl("fieldnames");
        if (dataFormId != null) {
            // The key of each field becomes the combo value and its name the caption, in the order
            // the field list gives them.
            List<EntityItem<?>> entityItemList = getEntityItems(dataFormId.toString());
            Map<String, InitMiddleField> fieldNumberFieldInfoMap = Maps.newHashMapWithExpectedSize(entityItemList.size());
            for (EntityItem<?> entityItem : entityItemList) {
                ComboItem comboItem = new ComboItem();
                comboItem.setCaption(entityItem.getName());
                comboItem.setValue(entityItem.getKey());
                itemList.add(comboItem);
                InitMiddleField fieldInfo = this.getFieldType(entityItem);
                fieldNumberFieldInfoMap.put(entityItem.getKey(), fieldInfo);
            }
            comboEdit.setComboItems(itemList);
            // Saved in the page cache so it is still there when propertyChanged reads it on later
            // requests.
            this.getPageCache().put("fieldNumberFieldInfoMap", JSONObject.toJSONString(fieldNumberFieldInfoMap));
            // All type editors start hidden; propertyChanged shows only the one that matches the
            // picked field.
            this.getView().setVisible(Boolean.FALSE, InitMidTableModifyConstants.MIDDLE_BATCH_MODIFY_FIELD_LIST.toArray(new String[0]));
        }
    }

    /**
     * Maps a field's metadata class to its simple class name; the first matching instanceof branch
     * wins, and MulComboField is tested before ComboField. Only large text, multilingual text and
     * text set a length, and only the two combo types set items. Any other class gets an empty
     * type.
     */
    private InitMiddleField getFieldType(EntityItem<?> entityItem) {
        InitMiddleField fieldInfo = new InitMiddleField();
        String fieldType = "";
        if (entityItem instanceof BigIntField) {
            fieldType = BigIntField.class.getSimpleName();
        } else if (entityItem instanceof IntegerField) {
            fieldType = IntegerField.class.getSimpleName();
        } else if (entityItem instanceof DecimalField) {
            fieldType = DecimalField.class.getSimpleName();
        } else if (entityItem instanceof LargeTextField) {
            fieldType = LargeTextField.class.getSimpleName();
            fieldInfo.setLength(((LargeTextField) entityItem).getMaxLength());
        } else if (entityItem instanceof DateField) {
            fieldType = DateField.class.getSimpleName();
        } else if (entityItem instanceof MuliLangTextField) {
            fieldType = MuliLangTextField.class.getSimpleName();
            fieldInfo.setLength(((MuliLangTextField) entityItem).getMaxLength());
        } else if (entityItem instanceof TimeField) {
            fieldType = TimeField.class.getSimpleName();
        } else if (entityItem instanceof CheckBoxField) {
            fieldType = CheckBoxField.class.getSimpleName();
        } else if (entityItem instanceof MulComboField) {
            fieldType = MulComboField.class.getSimpleName();
            fieldInfo.setItemList(((MulComboField) entityItem).getItems());
        } else if (entityItem instanceof ComboField) {
            fieldType = ComboField.class.getSimpleName();
            fieldInfo.setItemList(((ComboField) entityItem).getItems());
        } else if (entityItem instanceof TextField) {
            fieldType = TextField.class.getSimpleName();
            fieldInfo.setLength(((TextField) entityItem).getMaxLength());
        } else if (entityItem instanceof DateTimeField) {
            fieldType = DateTimeField.class.getSimpleName();
        }  else if (entityItem instanceof TelephoneField) {
            fieldType = TelephoneField.class.getSimpleName();
        } else if (entityItem instanceof EmailField) {
            fieldType = EmailField.class.getSimpleName();
        }
        // The key "hrdmsourcesys" is forced to BasedataField whatever branch matched above, while
        // any length or items already set are kept.
        if ("hrdmsourcesys".equals(entityItem.getKey())) {
            fieldType = BasedataField.class.getSimpleName();
        }
        fieldInfo.setFieldType(fieldType);
        fieldInfo.setFieldName(entityItem.getName());
        return fieldInfo;
    }

    // 过滤掉系统公共字段及实体本身
    private static List<EntityItem<?>> getEntityItems(String number) {
        // The number is the dataFormId, and fields are returned in the order ControlUtils gives
        // them.
        List<EntityItem<?>> newItemList = ControlUtils.getAllEntityItems(number);
        List<String> modifyCommonFieldList = Arrays.asList("initbatchnumber","initstatus"
                ,"initerrormsg","hrdmtaskid", "hrdmbizid",
                "hrdmcreator","hrdmcreatedate", "hrdmmodifier",
                "hrdmmodifydate","initlayer");
        // The entity's own item is removed by comparing each key with the entity number.
        return newItemList.stream().filter(dy -> !modifyCommonFieldList.contains(dy.getKey()) && !dy.getKey().equals(number)).collect(Collectors.toList());
    }
}
