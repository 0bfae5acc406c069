// Stand-in for the platform's runtime field property (host platform API): base of the property classes made from metadata.
package kd.bos.entity.property;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import standin.Meta;

/** A property made from a metadata field spec; its kind is the metadata type string. */
public class FieldProp implements IDataEntityProperty {

    private static final List<String> TEXT_KINDS = Arrays.asList("text", "largetext", "telephone", "email", "combo", "mulcombo");
    protected String name;
    protected LocaleString displayName;
    protected String kind;
    protected JSONObject spec;

    /** A property object of the class for a metadata type string. */
    public static FieldProp of(String kind) {
        switch (kind) {
            case "text": return new TextProp();
            case "largetext": return new LargeTextProp();
            case "muliLangText": return new MuliLangTextProp();
            case "telephone": return new TelephoneProp();
            case "email": return new EmailProp();
            case "checkbox": return new BooleanProp();
            case "combo": return new ComboProp();
            case "mulcombo": return new MulComboProp();
            case "date": return new DateProp();
            case "datetime": return new DateTimeProp();
            case "time": return new TimeProp();
            case "integer": return new IntegerProp();
            case "bigint": return new BigIntProp();
            case "decimal": return new DecimalProp();
            case "basedata": case "user": case "employee": return new BasedataProp();
            case "mulbasedata": return new MulBasedataProp();
            case "createdate": return new CreateDateProp();
            case "modifydate": return new ModifyDateProp();
            case "creater": return new CreaterProp();
            case "modifier": return new ModifierProp();
            default: return new FieldProp();
        }
    }

    /** Stand-in: sets name, kind and spec (may be null); caption from spec "name". */
    public FieldProp init(String name, String kind, JSONObject spec) {
        this.name = name;
        this.kind = kind;
        this.spec = spec == null ? new JSONObject() : spec;
        this.displayName = new LocaleString(Meta.name(this.spec, name));
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    /** The metadata field spec. */
    public JSONObject getSpec() {
        return spec;
    }

    /** Metadata "must". */
    public boolean isMustInput() {
        return spec.getBooleanValue("must");
    }

    /** Stand-in: value of a new row (metadata "default", else the type's empty value). */
    public Object newValue(DynamicObject owner) {
        if (spec.get("default") != null) {
            return convert(spec.get("default"), owner);
        }
        switch (kind) {
            case "checkbox": return Boolean.FALSE;
            case "integer": case "time": return 0;
            case "bigint": return 0L;
            case "decimal": return BigDecimal.ZERO;
            case "muliLangText": return new OrmLocaleValue();
            default: return TEXT_KINDS.contains(kind) ? "" : null;
        }
    }

    /** Stand-in: a set value converted to the property's type. */
    public Object convert(Object v, DynamicObject owner) {
        String s = v == null ? "" : v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : v.toString().trim();
        switch (kind) {
            case "checkbox":
                return v instanceof Boolean ? v : v instanceof Number ? ((Number) v).intValue() != 0 : "1".equals(s) || "true".equalsIgnoreCase(s);
            case "integer": case "time":
                return v instanceof Integer ? v : s.isEmpty() ? 0 : new BigDecimal(s).intValue();
            case "bigint":
                return v instanceof Long ? v : s.isEmpty() ? 0L : new BigDecimal(s).longValue();
            case "decimal":
                return v instanceof BigDecimal ? v : s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
            case "date": case "datetime": case "createdate": case "modifydate":
                return date(v, s);
            case "muliLangText":
                if (v == null || v instanceof OrmLocaleValue) {
                    return v;
                }
                OrmLocaleValue text = new OrmLocaleValue();
                if (v instanceof java.util.Map) {
                    ((java.util.Map<?, ?>) v).forEach((k, t) -> text.put(String.valueOf(k), t == null ? null : t.toString()));
                } else {
                    text.setLocaleValue(v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : v.toString());
                }
                return text;
            default:
                return v == null || v instanceof String || !TEXT_KINDS.contains(kind) ? v
                    : v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : v.toString();
        }
    }

    private static Date date(Object v, String s) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        if (s.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + s, e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
