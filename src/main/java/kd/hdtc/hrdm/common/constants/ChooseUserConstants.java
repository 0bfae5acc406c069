/*
 * Keys of the choose-user dialog (hrdm_chooseuser): model fields and the operation that sets task
 * leaders or process persons.
 */
package kd.hdtc.hrdm.common.constants;

public interface ChooseUserConstants {

    /** Model field holding which user field the dialog writes. */
    String OPERATE = "operate";

    /** Model field holding the JSON list of task ids. */
    String TASK_IDS = "taskids";

    /** Task field written by the set-leader operation. */
    String TASK_LEADER = "taskleader";

    /** Task field written by the set-process-person operation. */
    String TASK_PROCESS_PERSON = "taskprocessperson";

    /** List operation that sets task leaders. */
    String SET_TASK_LEADER = "settaskleader";

    /** List operation that sets task process persons. */
    String SET_TASK_PROCESS_PERSON = "settaskprocessperson";
}
