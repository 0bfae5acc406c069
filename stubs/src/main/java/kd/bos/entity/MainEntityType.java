// Stand-in for the platform's main entity type (host platform API): an entity with its fields and entries.
package kd.bos.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Meta;

public class MainEntityType extends EntityType {

    private String appId;
    private final Map<String, IDataEntityProperty> allFields = new LinkedHashMap<>();
    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();
    final Map<String, DynamicObjectType> types = new HashMap<>();

    /** Every field of the entity and its entries, by key (entries and ids left out). */
    public Map<String, IDataEntityProperty> getAllFields() {
        return allFields;
    }

    /** The entity itself (by its number) and its entries and sub-entries (by key). */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** Ids of the metadata this one extends: metadata "inheritPath", else none. */
    public String getInheritPath() {
        JSONObject meta = Meta.get(getName());
        return meta == null || meta.getString("inheritPath") == null ? "" : meta.getString("inheritPath");
    }
}
