// Stand-in for the form metadata cache (host platform API): list form configuration.
package kd.bos.form;

import com.alibaba.fastjson.JSONObject;

import standin.Meta;

public class FormMetadataCache {
    /** List configuration of an entity; the F7 list form is metadata "f7ListFormId", else bos_listf7. */
    public static ListFormConfig getListFormConfig(String entity) {
        JSONObject meta = Meta.get(entity);
        String id = meta == null ? null : meta.getString("f7ListFormId");
        return new ListFormConfig(id == null ? "bos_listf7" : id);
    }

    /** List configuration of an entity. */
    public static class ListFormConfig {
        private final String f7ListFormId;

        ListFormConfig(String f7ListFormId) { this.f7ListFormId = f7ListFormId; }

        public String getF7ListFormId() { return f7ListFormId; }
    }
}
