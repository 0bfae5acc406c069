/*
 * Constants of the base configuration form (hrdm_baseconfig).
 */
package kd.hdtc.hrdm.common.constants;

import java.util.List;

import com.google.common.collect.ImmutableList;

public final class BaseConfigConstants {

    /** Operations after which the cached value of the record is dropped. */
    public static final List<String> CLEAR_CACHE_OP_LIST = ImmutableList.of("save", "delete", "enable", "disable");

    private BaseConfigConstants() {
    }
}
