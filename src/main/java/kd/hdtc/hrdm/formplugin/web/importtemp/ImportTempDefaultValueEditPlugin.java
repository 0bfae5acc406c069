/*
 * A dialog plugin that lets the user enter a default value for one field of an entity and returns
 * it to the parent form. The caller passes entityNumber, fieldNumber and optionally defaultvalue
 * as custom parameters. afterCreateNewData stores the first two and hides every editor control.
 * afterBindData resolves the field's property and shows only the control whose key is the property
 * class's simple name in lower case; it then sets that control's caption, combo items or length
 * limit and fills in any passed value. On the btnok operation the value is checked against the
 * cached length, converted and returned, and the dialog closes. The page cache keys entityNumber,
 * fieldNumber, showField and textLength carry state from one event to the next.
 */
package kd.hdtc.hrdm.formplugin.web.importtemp;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdm.business.domain.midtable.middle.util.MetadataUtils;
import kd.hdtc.hrdm.common.constants.ImportTempDefaultValueConstants;
import kd.hdtc.hrdm.common.util.ConvertUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 默认值编辑页面
 */
public final class ImportTempDefaultValueEditPlugin extends HRDataBaseEdit {

    private final static Log LOG = LogFactory.getLog(ImportTempDefaultValueEditPlugin.class);

    /**
     * Shown when either the cached entity number or the field number is empty.
     */
    private final String ERROR_MSG =
        ResManager.loadKDString("无法设置默认值，因为实体对象或字段标识为空。", "ImportTempDefaultValueEditPlugin_0", "hdtc-hrdm-formplugin");

    /**
     * %1$s is filled with the maximum length when the message is shown.
     */
    private final String MAX_LENGTH_MSG =
        ResManager.loadKDString("输入长度超长，最大长度：%1$s。", "ImportTempDefaultValueEditPlugin_1", "hdtc-hrdm-formplugin");

    /**
     * 表单初始化
     *
     * @param event 参数
     */
    @Override
    public void afterCreateNewData(EventObject event) {
        // Both numbers go into the page cache, because later events read them from there rather
        // than from the show parameter.
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // 保存实体标识
        this.getPageCache().put("entityNumber", (String)showParameter.getCustomParam("entityNumber"));
        // 保存字段标识
        this.getPageCache().put("fieldNumber", (String)showParameter.getCustomParam("fieldNumber"));
        // 所有需要填充默认值的控件
        this.getView().setVisible(Boolean.FALSE, ImportTempDefaultValueConstants.SET_DEFAULT_VALUE_FIELD_LIST.toArray(new String[0]));
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // Runs after the base class has bound data, so the control lookups and model values act on
        // the bound page.
        this.init();
    }

    private void init() {
        // 需要显示的字段实体属性
        IDataEntityProperty fieldProp = this.getShowFieldProp();
        // Null when a number is missing (an error has already been shown) or when the entity has
        // no field with that key.
        if (fieldProp == null) {
            return;
        }
        // 动态展示字段，获取字段名称（标识）作为控件名称
        String showField = this.getShowField(fieldProp);
        // 获取控件对象
        FieldEdit fieldEdit = (FieldEdit) this.getControl(showField);
        // Property types without a matching control key get no editor, and the dialog shows
        // nothing for them.
        if (fieldEdit == null) {
            return;
        }
        fieldEdit.setCaption(fieldProp.getDisplayName());
        // 特殊字段处理
        this.specialFieldHandle(showField, fieldProp);
        // 初始化默认值
        this.initDefaultValue(showField);
    }

    private void specialFieldHandle(String fieldNumber, IDataEntityProperty fieldProp) {
        // 增加超长提示
        if (ImportTempDefaultValueConstants.TEXT_FIELD_LIST.contains(fieldNumber)) {
            // The text property's own maximum length is cached for checkTextField.
            this.getPageCache()
                .put("textLength", ConvertUtils.toString(((TextProp)fieldProp).getMaxLenth()));
        } else if (StringUtils.equals(LargeTextProp.class.getSimpleName().toLowerCase(Locale.ROOT), fieldNumber)) {
            // Large text uses a fixed limit of 600 instead of a property length.
            this.getPageCache().put("textLength",
                ConvertUtils.toString(600));
        }
        // 选择类型，给下拉框赋值
        else if (ImportTempDefaultValueConstants.COMBO_FIELD_LIST.contains(fieldNumber)) {
            // Copies the property's value map into combo items, so the dialog offers the same
            // options as the field.
            List<ValueMapItem> comboItemList = ((ComboProp)fieldProp).getComboItems();
            List<ComboItem> itemList = new ArrayList<>(10);
            comboItemList.forEach(valueMapItem -> {
                ComboItem comboItem = new ComboItem();
                comboItem.setCaption(valueMapItem.getName());
                comboItem.setValue(valueMapItem.getValue());
                itemList.add(comboItem);
            });
            ((ComboEdit)this.getControl(fieldNumber)).setComboItems(itemList);
        }
    }

    private String getShowField(IDataEntityProperty fieldProp) {
        // 展示字段
        String showField = fieldProp.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        // MulComboProp is tested before ComboProp, so a multi-select property maps to its own
        // control rather than the single-select one.
        if (fieldProp instanceof MulComboProp) {
            showField = MulComboProp.class.getSimpleName().toLowerCase(Locale.ROOT);
        } else if (fieldProp instanceof ComboProp) {
            showField = ComboProp.class.getSimpleName().toLowerCase(Locale.ROOT);
        }
        // Cached so getDefaultValue and checkTextField know which control holds the value.
        this.getPageCache().put("showField", showField);
        // 显示字段
        this.getView().setVisible(Boolean.TRUE, showField);
        return showField;
    }

    private IDataEntityProperty getShowFieldProp() {
        // 获取实体标识,字段标识
        String entityNumber = this.getPageCache().get("entityNumber");
        String fieldNumber = this.getPageCache().get("fieldNumber");
        if (StringUtils.isEmpty(entityNumber) || StringUtils.isEmpty(fieldNumber)) {
            this.getView().showErrorNotification(ERROR_MSG);
            return null;
        }
        // 实体属性列表
        Map<String, IDataEntityProperty> entityPropertyMap = MetadataUtils.getMainEntityType(entityNumber).getAllFields();
        return entityPropertyMap.get(fieldNumber);
    }

    /**
     * 操作按钮事件
     *
     * @param args
     *            参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((DefaultEntityOperate)args.getSource()).getOperateKey();
        // Only btnok is handled; other operations continue unchanged.
        if (StringUtils.equals("btnok", operateKey)) {
            String msg = this.checkTextField();
            if (StringUtils.isEmpty(msg)) {
                // The dialog closes only when the check returns no message; otherwise a tip is
                // shown and the dialog stays open.
                this.getView().returnDataToParent(this.getDefaultValue());
                this.getView().close();
            } else {
                this.getView().showTipNotification(msg);
            }
        }
    }

    private Object getDefaultValue() {
        String fieldNumber = this.getPageCache().get("showField");
        Object value = this.getModel().getValue(fieldNumber);
        if (ObjectUtils.isEmpty(value)) {
            // An empty value is returned as an empty string rather than null.
            return "";
        }
        if (StringUtils.equals(DateTimeProp.class.getSimpleName().toLowerCase(Locale.ROOT), fieldNumber)) {
            // Date-time values use HRDateTimeUtils' default pattern, and date values use
            // yyyy-MM-dd.
            return HRDateTimeUtils.format((Date)value);
        } else if (StringUtils.equals(DateProp.class.getSimpleName().toLowerCase(Locale.ROOT), fieldNumber)) {
            return HRDateTimeUtils.format((Date)value, "yyyy-MM-dd");
        } else if (StringUtils.equals(MuliLangTextProp.class.getSimpleName().toLowerCase(Locale.ROOT), fieldNumber)) {
            // Only the text for the current locale is returned.
            return ((ILocaleString)value).getLocaleValue();
        } else if (StringUtils.equals(LargeTextProp.class.getSimpleName().toLowerCase(Locale.ROOT), fieldNumber)) {
            // Large text returns the companion property with the "_tag" suffix, e.g.
            // largetextprop_tag, instead of the control's value.
            return this.getModel().getDataEntity().getString(fieldNumber + "_tag");
        }
        // Numbers, booleans, combo values and other text are returned as they are.
        return value;
    }

    private void initDefaultValue(String showField) {
        String defaultValue = (String)this.getView().getFormShowParameter().getCustomParam("defaultvalue");
        // With no passed value the control stays empty.
        if (StringUtils.isBlank(defaultValue)) {
            return;
        }
        // The control key selects the conversion from the passed string to the type the field
        // expects.
        switch (showField) {
            // 整型：取值转int类型赋值
            case "integerprop":
            case "timeprop":
                // Integer.parseInt throws NumberFormatException for non-integer text, and this
                // case does not catch it.
                this.getModel().setValue(showField, Integer.parseInt(defaultValue));
                break;
            // 高精度数字，货币，取值转BigDecimal类型赋值
            case "decimalprop":
            case "amountprop":
                // new BigDecimal also throws NumberFormatException for text that isn't numeric.
                this.getModel().setValue(showField, new BigDecimal(defaultValue));
                break;
            case "dateprop":
                try {
                    // Only yyyy-MM-dd text parses; on failure the error is logged and the field
                    // stays empty.
                    Date date = HRDateTimeUtils.parseDate(defaultValue, "yyyy-MM-dd");
                    this.getModel().setValue(showField, date);
                } catch (ParseException ex) {
                    LOG.error("ParseDefaultValueToDateException", ex);
                }
                break;
            case "datetimeprop":
                try {
                    Date date = HRDateTimeUtils.parseDate(defaultValue);
                    this.getModel().setValue(showField, date);
                } catch (ParseException ex) {
                    LOG.error("ParseDefaultValueToDateTimeException", ex);
                }
                break;
            // 布尔型,取值转boolean 类型赋值
            case "booleanprop":
                // Only "true", in any letter case, gives true; every other text gives false.
                this.getModel().setValue(showField, Boolean.parseBoolean(defaultValue));
                break;
            case "comboprop":
            case "mulcomboprop":
            case "telephoneprop":
            case "textprop":
                this.getModel().setValue(showField, defaultValue);
                break;
            case "bigintprop":
                try {
                    // Text that isn't a valid long is logged and skipped, leaving the field empty.
                    this.getModel().setValue(showField, Long.parseLong(defaultValue));
                } catch (NumberFormatException ex) {
                    LOG.error("ParseDefaultValueToLongException", ex);
                }
                break;
            // 多行文本
            case "largetextprop":
                this.getModel().setValue(showField, defaultValue);
                break;
            // 多语言文本
            case "mulilangtextprop":
                // Plain text is wrapped as a LocaleString to fit the multilanguage field.
                this.getModel().setValue(showField, new LocaleString(defaultValue));
                break;
            default:
                break;
        }
        // Refreshes the edited field on the client so the pre-filled value appears.
        this.getView().updateView(showField);
    }

    private String checkTextField() {
        String showField = this.getPageCache().get("showField");
        int textLen = ConvertUtils.toInteger(this.getPageCache().get("textLength"));
        String msg = "";
        // Fields outside CHECK_LENGTH_FIELD_LIST always pass with an empty message.
        if (!ImportTempDefaultValueConstants.CHECK_LENGTH_FIELD_LIST.contains(showField)) {
            return msg;
        }
        // 校验多语言文本长度
        if ("mulilangtextprop".equals(showField)) {
            OrmLocaleValue localeValue = (OrmLocaleValue)this.getModel().getValue(showField);
            if (localeValue != null) {
                // Each language's text is checked against the same limit, and the first one that
                // is too long stops the loop.
                for (Map.Entry<String, String> entry : localeValue.entrySet()) {
                    msg = this.checkLength(entry.getValue(), textLen);
                    if (StringUtils.isNotEmpty(msg)) {
                        return msg;
                    }
                }
            }
        } else {
            // E.g. with textLength 50, a 51-character value returns the message with 50 filled in.
            String value = ConvertUtils.toString(this.getModel().getValue(showField));
            msg = this.checkLength(value, textLen);
        }
        return msg;
    }

    private String checkLength(String value, int maxLen) {
        // 统计输入字符长度
        int length = StringUtils.isEmpty(value) ? 0 : value.length();
        // A value exactly at the limit passes.
        if (maxLen < length) {
            return String.format(Locale.ROOT, MAX_LENGTH_MSG, maxLen);
        }
        return "";
    }

}
