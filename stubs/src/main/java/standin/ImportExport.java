// Stand-in for the HR import/export host (runner machinery): file rows into a list's entity, list rows out to CSV.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.expt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.plugin.AfterImportCompleteArgs;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.common.plugin.ImportContext;

/**
 * Files: a JSON array of objects, or CSV whose first line holds the field keys (lines starting with
 * '#' are skipped; exports and templates put the captions on such a line). The template is the enabled
 * `hies_diaetplconf` row whose `entity` is the list's entity; its `importplugins` / `exportplugins`
 * hold comma-separated class names.
 */
public class ImportExport {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /** Imports the file into the list's entity through the template's import plugins; answers the log text. */
    public static String importFile(IListView list, String file) {
        String entity = entityOf(list);
        DynamicObject tpl = template(entity);
        if (tpl == null) {
            return "import failed: no enabled import template (hies_diaetplconf) for " + entity;
        }
        List<Map<String, Object>> rows = read(new File(file));
        Map<String, Object> fields = fields(entity);
        DynamicObject[] objs = new DynamicObject[rows.size()];
        for (int i = 0; i < objs.length; i++) {
            objs[i] = BusinessDataServiceHelper.newDynamicObject(entity);
            for (Map.Entry<String, Object> cell : rows.get(i).entrySet()) {
                if (fields.containsKey(cell.getKey()) && cell.getValue() != null && !"".equals(cell.getValue())) {
                    objs[i].set(cell.getKey(), cell.getValue());
                }
            }
        }
        List<HRImportPlugin> plugins = plugins(tpl.getString("importplugins"), HRImportPlugin.class);
        AfterLoadStartPageEventArgs start = new AfterLoadStartPageEventArgs(list.getPageId());
        plugins.forEach(p -> p.afterLoadStartPage(start));
        BeforeCallOperationEventArgs before = new BeforeCallOperationEventArgs(objs,
                new ImportContext(String.valueOf(Store.nextId())), start.getExtParams());
        plugins.forEach(p -> p.beforeCallOperation(before));
        for (DynamicObject obj : objs) {
            Store.save(obj);
        }
        AfterImportCompleteArgs done = new AfterImportCompleteArgs(start.getExtParams());
        plugins.forEach(p -> p.afterImportComplete(done));
        ((ListView) list).refresh();
        return "import " + tpl.getString("number") + ": " + objs.length + " rows saved to " + entity;
    }

    /** Exports the list's rows (re-queried) to a CSV file, header through the template's export plugins; answers the log text with its path. */
    public static String export(IListView list) {
        String entity = entityOf(list);
        DynamicObject tpl = template(entity);
        ExportHeaderWriterFormat format = new ExportHeaderWriterFormat();
        fields(entity).forEach((key, spec) -> {
            format.getFields().add(key);
            Map<String, Object> prop = new HashMap<>();
            prop.put("DisplayName", Meta.name(Meta.spec(spec), key));
            format.getProperties().put(key, prop);
        });
        List<ExportHeaderWriterFormat> formats = new ArrayList<>();
        formats.add(format);
        if (tpl != null) {
            BeforeCreateHeaderColumnEventArgs args = new BeforeCreateHeaderColumnEventArgs(formats);
            plugins(tpl.getString("exportplugins"), HRExportPlugin.class).forEach(p -> p.beforeCreateHeaderColumn(args));
        }
        ExportHeaderWriterFormat head = formats.get(0);
        // a field is one column, where it first stands
        List<String> keys = new ArrayList<>(new LinkedHashSet<>(head.getFields()));
        List<List<String>> lines = new ArrayList<>();
        lines.add(keys);
        List<String> captions = new ArrayList<>();
        for (String key : keys) {
            Object prop = head.getProperties().get(key);
            Object name = prop instanceof Map ? ((Map<?, ?>) prop).get("DisplayName") : null;
            captions.add((captions.isEmpty() ? "#" : "") + (name == null ? key : name));
        }
        lines.add(captions);
        ListView view = (ListView) list;
        view.refresh();
        for (DynamicObject row : view.getRows()) {
            List<String> cells = new ArrayList<>();
            for (String key : keys) {
                cells.add(text(row.get(key)));
            }
            lines.add(cells);
        }
        return "export " + entity + ": " + (lines.size() - 2) + " rows to " + write(entity + "_export_" + System.currentTimeMillis(), lines);
    }

    /** Writes the CSV template of a `hies_diaetplconf` row: field keys, then a '#' line of captions; answers the path. */
    public static String writeTemplate(DynamicObject tpl) {
        Map<String, Object> fields = fields(tpl.getString("entity"));
        List<String> captions = new ArrayList<>();
        fields.forEach((key, spec) -> captions.add((captions.isEmpty() ? "#" : "") + Meta.name(Meta.spec(spec), key)));
        List<List<String>> lines = new ArrayList<>();
        lines.add(new ArrayList<>(fields.keySet()));
        lines.add(captions);
        return write(tpl.getString("number") + "_template", lines);
    }

    private static String entityOf(IListView list) {
        BillList billList = list.getControl("billlistap");
        return billList.getEntityId();
    }

    /** The enabled template of the entity, or null. */
    private static DynamicObject template(String entity) {
        for (DynamicObject tpl : Store.rows("hies_diaetplconf")) {
            if (entity.equals(tpl.getString("entity")) && "1".equals(tpl.getString("enable"))) {
                return tpl;
            }
        }
        return null;
    }

    private static Map<String, Object> fields(String entity) {
        return Meta.section(Meta.get(Meta.entityOf(entity)), "fields");
    }

    private static <T> List<T> plugins(String classNames, Class<T> type) {
        List<T> plugins = new ArrayList<>();
        for (String name : classNames == null ? new String[0] : classNames.split(",")) {
            if (!name.trim().isEmpty()) {
                try {
                    plugins.add(type.cast(Class.forName(name.trim()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create plugin " + name, e);
                }
            }
        }
        return plugins;
    }

    private static String text(Object value) {
        if (value == null) {
            return "";
        } else if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        } else if (value instanceof Date) {
            return new SimpleDateFormat(TIME).format((Date) value);
        } else if (value instanceof ILocaleString) {
            return String.valueOf(((ILocaleString) value).getLocaleValue());
        } else if (value instanceof Collection) {
            List<String> ids = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                ids.add(item instanceof DynamicObject ? text(((DynamicObject) item).get("fbasedataid_id")) : text(item));
            }
            return String.join(";", ids);
        }
        return value.toString();
    }

    /** Rows of a JSON array or of a CSV file. */
    private static List<Map<String, Object>> read(File file) {
        String content;
        try {
            content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        if (content.startsWith("[")) {
            for (Object item : JSON.parseArray(content)) {
                rows.add((JSONObject) item);
            }
            return rows;
        }
        List<String> header = null;
        for (List<String> cells : parseCsv(content)) {
            if (cells.get(0).startsWith("#") || cells.stream().allMatch(String::isEmpty)) {
                continue;
            }
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < header.size() && i < cells.size(); i++) {
                row.put(header.get(i).trim(), cells.get(i));
            }
            rows.add(row);
        }
        return rows;
    }

    /** CSV records: comma separated, double quotes around cells holding commas, quotes or line breaks. */
    private static List<List<String>> parseCsv(String content) {
        List<List<String>> records = new ArrayList<>();
        List<String> cells = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < content.length() && content.charAt(i + 1) == '"') {
                    cell.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    cell.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                cells.add(cell.toString());
                cell.setLength(0);
            } else if (c == '\n') {
                cells.add(cell.toString());
                cell.setLength(0);
                records.add(cells);
                cells = new ArrayList<>();
            } else if (c != '\r') {
                cell.append(c);
            }
        }
        cells.add(cell.toString());
        records.add(cells);
        return records;
    }

    private static String write(String name, List<List<String>> lines) {
        StringBuilder sb = new StringBuilder();
        for (List<String> line : lines) {
            for (int i = 0; i < line.size(); i++) {
                String cell = line.get(i);
                boolean quote = cell.contains(",") || cell.contains("\"") || cell.contains("\n");
                sb.append(i == 0 ? "" : ",").append(quote ? '"' + cell.replace("\"", "\"\"") + '"' : cell);
            }
            sb.append('\n');
        }
        File file = new File(System.getProperty("java.io.tmpdir"), name.replaceAll("[^A-Za-z0-9_.-]", "_") + ".csv");
        try {
            Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
        return file.getAbsolutePath();
    }
}
