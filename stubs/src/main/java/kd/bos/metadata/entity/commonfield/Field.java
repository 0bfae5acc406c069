// Stand-in for the platform's field design element (host platform API): base of the designed field classes.
package kd.bos.metadata.entity.commonfield;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.ext.hr.metadata.field.EmployeeField;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataField;
import standin.Meta;

/**
 * of picks the class by the spec's "type" (plain Field when unknown) and fills key, name, column
 * and length; combos get one item per "items" entry, basedata fields an entity defaulting to
 * "bos_user", as a metadata id for employee fields.
 */
public class Field<T> extends EntityItem<T> {

    private String fieldName;
    private int maxLength;

    /** The design element of a metadata field spec. */
    public static Field<?> of(String key, JSONObject spec) {
        String kind = spec.getString("type");
        Field<?> f;
        switch (kind) {
            case "text": f = new TextField(); break;
            case "largetext": f = new LargeTextField(); break;
            case "muliLangText": f = new MuliLangTextField(); break;
            case "telephone": f = new TelephoneField(); break;
            case "email": f = new EmailField(); break;
            case "checkbox": f = new CheckBoxField(); break;
            case "combo": f = new ComboField(); break;
            case "mulcombo": f = new MulComboField(); break;
            case "date": f = new DateField(); break;
            case "datetime": case "createdate": case "modifydate": f = new DateTimeField(); break;
            case "time": f = new TimeField(); break;
            case "integer": f = new IntegerField(); break;
            case "bigint": f = new BigIntField(); break;
            case "decimal": f = new DecimalField(); break;
            case "employee": f = new EmployeeField(); break;
            case "basedata": case "mulbasedata": case "user": case "creater": case "modifier": f = new BasedataField(); break;
            default: f = new Field<Object>();
        }
        f.setKey(key);
        f.setName(new LocaleString(Meta.name(spec, key)));
        f.fieldName = Meta.column(spec, key);
        f.maxLength = Meta.length(spec);
        if (f instanceof ComboField) {
            for (java.util.Map.Entry<String, Object> e : Meta.section(spec, "items").entrySet()) {
                ((ComboField) f).getItems().add(new ComboItem(new LocaleString(String.valueOf(e.getValue())), e.getKey()));
            }
        }
        if (f instanceof BasedataField) {
            String entity = spec.getString("entity") != null ? spec.getString("entity") : "bos_user";
            ((BasedataField) f).setBaseEntityId(f instanceof EmployeeField ? Meta.idOf(entity) : entity);
        }
        return f;
    }

    /** The DB column. */
    public String getFieldName() {
        return fieldName;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
