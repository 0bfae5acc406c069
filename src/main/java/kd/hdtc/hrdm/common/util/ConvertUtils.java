/*
 * Null-safe conversions used by the plugins: values to text and numbers, arrays to lists, combo
 * value maps from metadata and validation results grouped by row.
 */
package kd.hdtc.hrdm.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.math.NumberUtils;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.validate.ValidateResultCollection;

public final class ConvertUtils {

    private ConvertUtils() {
    }

    /** "" for null, else String.valueOf. */
    public static String toString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** int value of a number or numeric text; 0 for null, blank or non-numeric text. */
    public static int toInteger(Object value) {
        return value instanceof Number ? ((Number)value).intValue() : NumberUtils.toInt(toString(value).trim());
    }

    /** long value of a number or numeric text; 0 for null, blank or non-numeric text. */
    public static long toLong(Object value) {
        return value instanceof Number ? ((Number)value).longValue() : NumberUtils.toLong(toString(value).trim());
    }

    /** A mutable list holding the array's elements. */
    public static List<String> transferArrayToList(String[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }

    /** Copies of every value/name pair of the entity's combo field, as a new list. */
    public static List<ValueMapItem> getAllValueMapItemPropList(String entityNumber, String comboKey) {
        ComboProp prop = (ComboProp)EntityMetadataCache.getDataEntityType(entityNumber).getAllFields().get(comboKey);
        return prop.getComboItems().stream().map(item -> {
            ValueMapItem copy = new ValueMapItem();
            copy.setValue(item.getValue());
            copy.setName(item.getName());
            return copy;
        }).collect(Collectors.toList());
    }

    /** Validation messages grouped by the pk of the row they belong to. */
    public static Map<Long, Set<String>> saveOpErrorConvert(ValidateResultCollection validateResult) {
        Map<Long, Set<String>> errorMap = new LinkedHashMap<>();
        for (OperateErrorInfo errorInfo : validateResult.getAllErrorInfo()) {
            errorMap.computeIfAbsent(toLong(errorInfo.getPkValue()), k -> new HashSet<>()).add(errorInfo.getMessage());
        }
        return errorMap;
    }
}
