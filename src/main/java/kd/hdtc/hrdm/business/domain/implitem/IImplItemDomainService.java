/*
 * Reads the migration objects (hrdm_implitem) and the operations their entities offer.
 */
package kd.hdtc.hrdm.business.domain.implitem;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboItem;

public interface IImplItemDomainService {

    /** The migration objects with those ids; never null. */
    DynamicObject[] getImplItemByIds(List<Long> ids);

    /** One item (caption = name, value = key) per operation of the entity; empty for "" or an unknown entity. */
    List<ComboItem> initComboFieldVal(String entityNumber);
}
