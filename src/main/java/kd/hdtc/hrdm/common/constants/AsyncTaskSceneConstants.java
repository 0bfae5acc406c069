/*
 * Scene codes of async tasks (hrdm_asynchtask.scene): the save op, the regenerate actions and the
 * job runner agree on these values.
 */
package kd.hdtc.hrdm.common.constants;

public final class AsyncTaskSceneConstants {

    /** Scene of a task that generates or regenerates a middle table. */
    public static final String SCENE_MIDTABLE_GENERATE = "midtable_generate";

    private AsyncTaskSceneConstants() {
    }
}
