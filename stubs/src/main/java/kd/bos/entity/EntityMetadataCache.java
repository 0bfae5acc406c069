// Stand-in for the platform's runtime entity metadata cache (host platform API): entity types built from metadata.
package kd.bos.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import standin.Meta;

/**
 * Builds main entity types lazily from the JSON metadata in Meta and caches them by number,
 * clearing the whole cache whenever Meta.version() changes so that edited metadata is seen on the
 * next lookup. A form that owns no rows gets the type of the entity it points at, while a query
 * takes its fields from its source entity but keeps its own number as name and path. build adds
 * the id property, then addMembers walks fields and entries recursively and registers entry and
 * multi-basedata row types in types for typeByPath.
 */
public class EntityMetadataCache {

    private static final Map<String, MainEntityType> CACHE = new HashMap<>();
    private static int version = -1;

    /** The entity type of a number (a form over another entity gives that entity's type); throws when unknown. */
    public static MainEntityType getDataEntityType(String number) {
        if (version != Meta.version()) {
            CACHE.clear();
            version = Meta.version();
        }
        MainEntityType type = CACHE.get(number);
        if (type == null) {
            type = build(number);
            CACHE.put(number, type);
        }
        return type;
    }

    /** Stand-in: the type named by {@link DynamicObjectType#getPath()} ("entity" or "entity/entryOrFieldKey"). */
    public static DynamicObjectType typeByPath(String path) {
        String[] parts = path.split("/");
        MainEntityType main = getDataEntityType(parts[0]);
        return parts.length == 1 ? main : main.types.get(parts[1]);
    }

    /** Stand-in: operations of an entity's metadata in file order, key to name (metadata "name", default the key). */
    public static Map<String, String> getOperations(String number) {
        Map<String, String> ops = new LinkedHashMap<>();
        for (Map.Entry<String, Object> op : Meta.section(Meta.get(number), "operations").entrySet()) {
            ops.put(op.getKey(), Meta.name((JSONObject) op.getValue(), op.getKey()));
        }
        return ops;
    }

    private static MainEntityType build(String number) {
        JSONObject meta = Meta.get(number);
        if (meta == null) {
            throw new KDBizException("No entity metadata: " + number);
        }
        boolean query = "query".equals(meta.getString("kind"));
        if (!query && !Meta.ownsRows(meta)) {
            return getDataEntityType(Meta.entityOf(number));
        }
        JSONObject source = query ? Meta.get(Meta.entityOf(number)) : meta;
        if (source == null) {
            throw new KDBizException("No entity metadata: " + Meta.entityOf(number));
        }
        MainEntityType type = query ? new QueryEntityType() : new MainEntityType();
        if (query) {
            ((QueryEntityType) type).setEntityName(Meta.entityOf(number));
        }
        type.setName(number);
        type.setPath(number);
        type.setDisplayName(new LocaleString(Meta.name(meta, number)));
        type.setAlias(source.getString("table") != null ? source.getString("table") : "T_" + number.toUpperCase(Locale.ROOT));
        type.setAppId(meta.getString("appId"));
        type.addProperty(new FieldProp().init("id", "string".equals(source.getString("pk")) ? "text" : "bigint", null));
        type.getAllEntities().put(number, type);
        addMembers(type, type, source, false);
        return type;
    }

    private static void addMembers(MainEntityType main, EntityType owner, JSONObject meta, boolean sub) {
        for (Map.Entry<String, Object> f : Meta.section(meta, "fields").entrySet()) {
            JSONObject spec = Meta.spec(f.getValue());
            FieldProp prop = FieldProp.of(spec.getString("type")).init(f.getKey(), spec.getString("type"), spec);
            if (prop instanceof MulBasedataProp) {
                DynamicObjectType rows = new DynamicObjectType(f.getKey());
                rows.setPath(main.getName() + "/" + f.getKey());
                rows.addProperty(new FieldProp().init("id", "bigint", null));
                JSONObject ref = new JSONObject();
                ref.put("entity", spec.getString("entity"));
                rows.addProperty(new BasedataProp().init("fbasedataid", "basedata", ref));
                ((MulBasedataProp) prop).setItemType(rows);
                main.types.put(f.getKey(), rows);
            }
            owner.addProperty(prop);
            if (prop instanceof LargeTextProp) {
                // a large text keeps its full text in "<field>_tag", a part of the same field
                owner.addProperty(new FieldProp().init(f.getKey() + "_tag", "largetext", null));
            }
            main.getAllFields().putIfAbsent(f.getKey(), prop);
        }
        for (Map.Entry<String, Object> e : Meta.section(meta, "entries").entrySet()) {
            JSONObject spec = (JSONObject) e.getValue();
            EntryType entry = sub ? new SubEntryType() : new EntryType();
            entry.setName(e.getKey());
            entry.setDisplayName(new LocaleString(Meta.name(spec, e.getKey())));
            entry.setPath(main.getName() + "/" + e.getKey());
            entry.setAlias(main.getAlias() + "_" + e.getKey().toUpperCase(Locale.ROOT));
            entry.addProperty(new FieldProp().init("id", "bigint", null));
            entry.addProperty(new FieldProp().init("seq", "integer", null));
            if (spec.getBooleanValue("tree")) {
                entry.addProperty(new FieldProp().init("pid", "bigint", null));
            }
            addMembers(main, entry, spec, true);
            EntryProp prop = new EntryProp();
            prop.init(e.getKey(), "entry", spec);
            prop.setItemType(entry);
            owner.addProperty(prop);
            main.getAllEntities().put(e.getKey(), entry);
            main.types.put(e.getKey(), entry);
        }
    }
}
