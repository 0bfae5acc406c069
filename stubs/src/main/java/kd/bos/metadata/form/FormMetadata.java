// Stand-in for the platform's form design metadata (host platform API): a form and the entity it extends.
package kd.bos.metadata.form;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractElement;
import standin.Meta;

public class FormMetadata extends AbstractElement {

    private String parentId;

    /** The form of a registered number, or null. */
    public static FormMetadata of(String number) {
        JSONObject meta = Meta.get(number);
        if (meta == null) {
            return null;
        }
        FormMetadata fm = new FormMetadata();
        fm.setKey(number);
        fm.setName(new LocaleString(Meta.name(meta, number)));
        String parent = Meta.numberOf(meta.getString("parent"));
        fm.parentId = parent == null ? null : Meta.idOf(parent);
        return fm;
    }

    /** Metadata id of the parent (metadata "parent"), or null. */
    public String getParentId() {
        return parentId;
    }
}
