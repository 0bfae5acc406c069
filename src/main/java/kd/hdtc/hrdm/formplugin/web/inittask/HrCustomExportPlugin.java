/*
 * Adds an "initerrormsg" column as the first field of every export header format. Its localized
 * display name means migration error message and its input type is varchar. Each header format
 * gets its own property map registered under the same key.
 */
package kd.hdtc.hrdm.formplugin.web.inittask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.expt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;

/**
 * 数据模型导出插件
 */
public class HrCustomExportPlugin implements HRExportPlugin {

    private static final String VARCHAR = "varchar";

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        // The default handling runs first, then the extra column is added to its result.
        HRExportPlugin.super.beforeCreateHeaderColumn(args);
        List<ExportHeaderWriterFormat> headerWriterFormatList = args.getHeaderWriterFormats();
        headerWriterFormatList.forEach(headerWriterFormat -> {
                    // Index 0 puts the column before all existing fields in every header format.
                    headerWriterFormat.getFields().add(0, "initerrormsg");
                    Map<String, Object> propertyMap = new HashMap<>(3);
                    propertyMap.put("DisplayName", ResManager.loadKDString("迁移错误信息", "HrCustomExportPlugin_0", "hdtc-hrdm-formplugin", new Object[0]));
                    propertyMap.put("InputType", VARCHAR);
                    // PropType is set but left null; only DisplayName and InputType carry values.
                    propertyMap.put("PropType", null);
                    headerWriterFormat.getProperties().put("initerrormsg", propertyMap);
                }
        );

    }
}
