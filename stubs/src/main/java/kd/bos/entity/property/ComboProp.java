// Stand-in for the platform's combo property (host platform API): value with captioned items.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;
import standin.Meta;

public class ComboProp extends FieldProp {

    private final List<ValueMapItem> comboItems = new ArrayList<>();

    /** Items from metadata "items" {value: caption}. */
    @Override
    public FieldProp init(String name, String kind, JSONObject spec) {
        super.init(name, kind, spec);
        for (Map.Entry<String, Object> e : Meta.section(this.spec, "items").entrySet()) {
            ValueMapItem item = new ValueMapItem();
            item.setValue(e.getKey());
            item.setName(new LocaleString(String.valueOf(e.getValue())));
            comboItems.add(item);
        }
        return this;
    }

    /** The items (live list). */
    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    /** Caption of the item with that value, or null. */
    public String getItemByName(String value) {
        for (ValueMapItem item : comboItems) {
            if (item.getValue().equals(value)) {
                return item.getName() == null ? null : item.getName().getLocaleValue();
            }
        }
        return null;
    }
}
