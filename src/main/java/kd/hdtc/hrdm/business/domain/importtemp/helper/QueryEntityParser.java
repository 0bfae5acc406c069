/*
 * Parses an entity's runtime metadata into what the field picker shows: the entity, its head
 * fields and its entries with their fields (sub-entries left out). Node ids and map keys are
 * dotted paths "<entity>.<field>", "<entity>.<entry>" and "<entity>.<entry>.<field>".
 */
package kd.hdtc.hrdm.business.domain.importtemp.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.tree.TreeNode;
import kd.hdtc.hrdm.common.bean.bo.QueryEntityBo;
import kd.hdtc.hrdm.common.bean.bo.QueryFieldBo;

public class QueryEntityParser {

    private final List<QueryEntityBo> queryEntityBoList = new ArrayList<>();
    private final Map<String, QueryFieldBo> queryFieldBoMap = new LinkedHashMap<>();
    private final Map<String, List<TreeNode>> treeNodeListMap = new LinkedHashMap<>();
    private final Map<String, IDataEntityProperty> allFields;

    /** Parses the entity with that number. */
    public QueryEntityParser(String entityNumber) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        allFields = type.getAllFields();
        QueryEntityBo entityBo = new QueryEntityBo();
        entityBo.setEntityNumber(entityNumber);
        entityBo.setEntityName(type.getDisplayName().getLocaleValue());
        queryEntityBoList.add(entityBo);
        List<TreeNode> nodes = parseFields(type, entityNumber, "");
        type.getAllEntities().forEach((entryKey, entry) -> {
            if (entry instanceof EntryType && !(entry instanceof SubEntryType)) {
                String path = entityNumber + "." + entryKey;
                String name = entry.getDisplayName().getLocaleValue();
                queryFieldBoMap.put(path, fieldBo(name, entryKey, entryKey, false, false, false));
                TreeNode entryNode = new TreeNode(entityNumber, path, name);
                entryNode.setChildren(parseFields(entry, path, entryKey + "_"));
                nodes.add(entryNode);
            }
        });
        treeNodeListMap.put(entityNumber, nodes);
    }

    /** One QueryEntityBo: the parsed entity. */
    public List<QueryEntityBo> getQueryEntityBoList() {
        return queryEntityBoList;
    }

    /** Fields and entries by path. */
    public Map<String, QueryFieldBo> getQueryFieldBoMap() {
        return queryFieldBoMap;
    }

    /** Field and entry nodes of the entity, by entity number. */
    public Map<String, List<TreeNode>> getEntityNumberAndFieldTreeNodeListMap() {
        return treeNodeListMap;
    }

    /** Adds the fields of one entity or entry; an entry field's alias is "<entry>_<field>". */
    private List<TreeNode> parseFields(EntityType entity, String parentPath, String aliasPrefix) {
        List<TreeNode> nodes = new ArrayList<>();
        for (IDataEntityProperty prop : entity.getProperties()) {
            String key = prop.getName();
            if (allFields.get(key) == prop) {
                String name = prop.getDisplayName().getLocaleValue();
                String path = parentPath + "." + key;
                boolean mustInput = prop instanceof FieldProp && ((FieldProp)prop).isMustInput();
                queryFieldBoMap.put(path, fieldBo(name, key, aliasPrefix + key, mustInput, true, prop instanceof IBasedataField));
                nodes.add(new TreeNode(parentPath, path, name));
            }
        }
        return nodes;
    }

    private static QueryFieldBo fieldBo(String name, String number, String alias, boolean mustInput, boolean field, boolean complexType) {
        QueryFieldBo bo = new QueryFieldBo();
        bo.setFieldName(name);
        bo.setFieldNumber(number);
        bo.setNumberAlias(alias);
        bo.setMustInput(mustInput);
        bo.setField(field);
        bo.setComplexType(complexType);
        return bo;
    }
}
