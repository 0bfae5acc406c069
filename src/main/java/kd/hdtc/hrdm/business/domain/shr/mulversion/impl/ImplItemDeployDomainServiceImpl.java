/*
 * Deploys migration objects. The objects prepared for a source-system version are hrdm_implitem
 * rows carrying that version; deploying copies each one in the chosen scope into a migration
 * object without version (updating the copy of the same number when one exists), points the
 * copies' predecessors at the copies, and records one hrdm_implitemdeploy row per copy. A copy
 * keeps the import template of its original, since a template belongs to the entity.
 */
package kd.hdtc.hrdm.business.domain.shr.mulversion.impl;

import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdm.business.domain.shr.mulversion.IImplItemDeployDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ImplItemDeployDomainServiceImpl implements IImplItemDeployDomainService {

    private static final String IMPL_ITEM = "hrdm_implitem";
    private static final String DEPLOY = "hrdm_implitemdeploy";
    private static final String VERSION = "sourcesysversion";
    private static final String FRONT = "mulfrontimpl";

    /** Fields a copy does not take over from its original. */
    private static final Set<String> NOT_COPIED = ImmutableSet.of("id", VERSION, FRONT);

    @Override
    public void deployTemplate(DynamicObject pageData) {
        DynamicObject version = pageData.getDynamicObject(VERSION);
        HRBaseServiceHelper itemHelper = new HRBaseServiceHelper(IMPL_ITEM);
        DynamicObject[] originals = itemHelper.query(scopeFilter(pageData, version).toArray());
        // Deployed objects by number; new copies join it, so predecessors resolve to copies.
        Map<String, DynamicObject> copies = Arrays.stream(itemHelper.query(new QFilter(VERSION, "is null", null).toArray()))
            .collect(Collectors.toMap(item -> item.getString("number"), item -> item));
        Map<DynamicObject, DynamicObject> copyOf = new LinkedHashMap<>();
        for (DynamicObject original : originals) {
            DynamicObject copy = copies.computeIfAbsent(original.getString("number"),
                number -> BusinessDataServiceHelper.newDynamicObject(IMPL_ITEM));
            original.getDataEntityType().getProperties().stream().map(prop -> prop.getName())
                .filter(name -> !NOT_COPIED.contains(name) && !(original.get(name) instanceof DynamicObjectCollection))
                .forEach(name -> copy.set(name, original.get(name)));
            copyOf.put(original, copy);
        }
        DynamicObject[] deployed = copyOf.values().toArray(new DynamicObject[0]);
        // Saved first so that new copies have ids before they are referenced.
        SaveServiceHelper.save(deployed);
        copyOf.forEach((original, copy) -> {
            DynamicObjectCollection front = copy.getDynamicObjectCollection(FRONT);
            front.clear();
            original.getDynamicObjectCollection(FRONT).stream()
                .map(row -> copies.get(row.getDynamicObject("fbasedataid").getString("number")))
                .filter(Objects::nonNull).forEach(pre -> front.addNew().set("fbasedataid", pre));
        });
        SaveServiceHelper.save(deployed);
        recordDeploy(version, deployed);
    }

    @Override
    public boolean existImplItemDeploy() {
        return new HRBaseServiceHelper(DEPLOY).query("id", new QFilter[0]).length > 0;
    }

    /** Originals of the version, within the chosen groups (all when none) and sub-area (all when none). */
    private static QFilter scopeFilter(DynamicObject pageData, DynamicObject version) {
        QFilter filter = new QFilter(VERSION, "=", version.getPkValue());
        Set<Object> groupIds = pageData.getDynamicObjectCollection("group").stream()
            .map(row -> row.get("fbasedataid_id")).collect(Collectors.toSet());
        if (!groupIds.isEmpty()) {
            filter = filter.and(new QFilter("group", "in", groupIds));
        }
        DynamicObject subArea = pageData.getDynamicObject("bizsubarea");
        return subArea == null ? filter : filter.and(new QFilter("bizsubarea", "=", subArea.getPkValue()));
    }

    /** One record per deployed object: kept and restamped when the object was deployed before. */
    private static void recordDeploy(DynamicObject version, DynamicObject[] deployed) {
        Set<Object> ids = Arrays.stream(deployed).map(DynamicObject::getPkValue).collect(Collectors.toSet());
        Map<Object, DynamicObject> records = Arrays.stream(new HRBaseServiceHelper(DEPLOY)
            .query(new QFilter("implitem", "in", ids).toArray()))
            .collect(Collectors.toMap(record -> record.get("implitem_id"), record -> record));
        Date now = new Date();
        SaveServiceHelper.save(Arrays.stream(deployed).map(item -> {
            DynamicObject record = records.getOrDefault(item.getPkValue(), BusinessDataServiceHelper.newDynamicObject(DEPLOY));
            record.set(VERSION, version);
            record.set("implitem", item);
            record.set("deploytime", now);
            return record;
        }).toArray(DynamicObject[]::new));
    }
}
