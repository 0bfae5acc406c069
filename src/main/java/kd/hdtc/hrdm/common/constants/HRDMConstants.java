/*
 * Shared constants of the migration app: collection capacities, the model types allowed as
 * migration objects and the operations that touch business data.
 */
package kd.hdtc.hrdm.common.constants;

import java.util.Set;

import com.google.common.collect.ImmutableSet;

import kd.hdtc.hrdm.common.enums.OperateEnum;

public final class HRDMConstants {

    /** Initial capacity of working lists. */
    public static final int LIST_SIZE = 16;

    /** Initial capacity of working maps. */
    public static final int MAP_SIZE = 16;

    /** bos_entityobject.modeltype codes an entity may have to be migrated. */
    public static final Set<String> SUPPORT_ENTITY_TYPE_SET = ImmutableSet.of("BaseFormModel", "BillFormModel");

    /** Operations whose tree-model runs retry one child task at a time. */
    public static final Set<OperateEnum> BIZ_OPERATION_SET = ImmutableSet.of(OperateEnum.BIZCHECK, OperateEnum.SYNCBIZ);

    private HRDMConstants() {
    }
}
