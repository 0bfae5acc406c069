/*
 * Design-time metadata of forms as the plugins need it.
 */
package kd.hdtc.hrdm.common.util;

import java.util.List;

import kd.bos.metadata.entity.EntityItem;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

public final class ControlUtils {

    private ControlUtils() {
    }

    /** Every design item of the form's entity, the root entity item (key = number) included. */
    public static List<EntityItem<?>> getAllEntityItems(String formNumber) {
        return MetadataUtils.getAllEntityItems(formNumber);
    }
}
