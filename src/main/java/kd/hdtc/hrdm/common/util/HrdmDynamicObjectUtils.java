/*
 * Field helpers on data entities. Big text fields: the full text lives in "<field>_tag", "<field>"
 * keeps a prefix that fits its length for display and filtering. Multi-basedata fields: copied
 * from one entity to another.
 */
package kd.hdtc.hrdm.common.util;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.TextProp;

public final class HrdmDynamicObjectUtils {

    private static final String TAG = "_tag";

    /** Length used when the field declares none. */
    private static final int DEFAULT_LENGTH = 255;

    private HrdmDynamicObjectUtils() {
    }

    /** The full text: "<field>_tag" when not empty, else "<field>". */
    public static String getBigText(DynamicObject obj, String field) {
        String text = obj.getString(field + TAG);
        return StringUtils.isNotEmpty(text) ? text : obj.getString(field);
    }

    /** Stores the full text in "<field>_tag" and its prefix in "<field>"; null clears both. */
    public static void setBigText(DynamicObject obj, String field, String text) {
        obj.set(field + TAG, text);
        obj.set(field, StringUtils.left(text, fieldLength(obj, field)));
    }

    /** Makes the multi-basedata field of target hold the records that of source holds. */
    public static void copyMulBasedata(DynamicObject source, DynamicObject target, String field) {
        DynamicObjectCollection rows = target.getDynamicObjectCollection(field);
        rows.clear();
        for (DynamicObject row : source.getDynamicObjectCollection(field)) {
            DynamicObject copy = new DynamicObject(rows.getDynamicObjectType());
            copy.set("fbasedataid", row.getDynamicObject("fbasedataid"));
            rows.add(copy);
        }
    }

    private static int fieldLength(DynamicObject obj, String field) {
        IDataEntityProperty prop = obj.getDataEntityType().getProperty(field);
        int length = prop instanceof TextProp ? ((TextProp)prop).getMaxLenth() : 0;
        return length > 0 ? length : DEFAULT_LENGTH;
    }
}
