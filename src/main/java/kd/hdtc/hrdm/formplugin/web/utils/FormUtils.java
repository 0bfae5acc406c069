/*
 * Opens a modal viewer for a long text field, and normalises comma-separated values. openLargeText
 * reads one record by id, selecting both the named field and its "_tag" companion. It passes the
 * preferred text and a scene value to the "hrdm_largemsg" form as custom parameters. Callers reach
 * the instance methods through the shared singleton returned by getInstance.
 */
package kd.hdtc.hrdm.formplugin.web.utils;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public final class FormUtils {
    private static FormUtils formService = new FormUtils();

    private FormUtils() {
    }

    public static FormUtils getInstance() {
        return formService;
    }

    /**
     * Filled with the same key twice so one query selects both columns, e.g. "errmsg" gives
     * "errmsg, errmsg_tag".
     */
    private static final String BIGTEXT_TAG_KEY = "%s, %s_tag";

    /**
     * 大文本域tag字段查看
     *
     * @param messageKey 查询字段
     * @param view       invokeview
     * @param pkId       主键ID
     */
    public void openLargeText(String entityCode, String messageKey, IFormView view, Object pkId, String scene) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hrdm_largemsg");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCaption(ResManager.loadKDString("错误信息", "FormUtils_0", "hdtc-hrdm-formplugin", new Object[0]));
        DynamicObject dynamicObject = new HRBaseServiceHelper(entityCode).queryOne(String.format(Locale.ROOT, BIGTEXT_TAG_KEY, messageKey, messageKey),
                new QFilter("id", "=", pkId));
        String errorMsg = dynamicObject.getString(messageKey);
        String errorMsgTag = dynamicObject.getString(messageKey + "_tag");
        // The _tag value is shown whenever it is non-empty, and the plain field only as a
        // fallback.
        formShowParameter.getCustomParams().put("largeTextValue", HRStringUtils.isNotEmpty(errorMsgTag) ? errorMsgTag : errorMsg);
        formShowParameter.getCustomParams().put("scene", scene);
        view.showForm(formShowParameter);
    }

    /**
     * Splits on commas, trims each piece, drops empty pieces, sorts as strings and joins with "|",
     * so " 3, 1,,2" becomes "1|2|3", while "10,9" stays "10|9" because the order is lexicographic.
     */
    public static String formatConversion(String summedResultValue) {
        Splitter splitter = Splitter.on(",").trimResults().omitEmptyStrings();
        List<String> numberList = Lists.newArrayList(splitter.splitToList(summedResultValue));
        Collections.sort(numberList);
        return Joiner.on("|").skipNulls().join(numberList);
    }
}
