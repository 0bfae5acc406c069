// Stand-in for the platform's entity design metadata (host platform API): the design items of an entity.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.entity.commonfield.Field;
import standin.Meta;

public class EntityMetadata extends AbstractElement {

    private final List<EntityItem<?>> items = new ArrayList<>();

    /** Design metadata of a registered entity (key = number), or null. */
    public static EntityMetadata of(String number) {
        JSONObject meta = Meta.get(Meta.entityOf(number));
        if (meta == null) {
            return null;
        }
        EntityMetadata em = new EntityMetadata();
        em.setKey(meta.getString("number"));
        em.setName(new LocaleString(Meta.name(meta, em.getKey())));
        em.addItems(meta, em.getKey());
        return em;
    }

    private void addItems(JSONObject meta, String key) {
        Entity entity = new Entity();
        entity.setKey(key);
        entity.setName(new LocaleString(Meta.name(meta, key)));
        items.add(entity);
        for (Map.Entry<String, Object> f : Meta.section(meta, "fields").entrySet()) {
            items.add(Field.of(f.getKey(), Meta.spec(f.getValue())));
        }
        for (Map.Entry<String, Object> e : Meta.section(meta, "entries").entrySet()) {
            addItems((JSONObject) e.getValue(), e.getKey());
        }
    }

    /** The entity, then its fields, then each entry followed by its fields. */
    public List<EntityItem<?>> getItems() {
        return items;
    }
}
