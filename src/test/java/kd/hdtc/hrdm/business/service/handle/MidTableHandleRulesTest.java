/*
 * Rules of the middle-table handles beyond the jobs' data: values must fit the business field,
 * the unique key holds among the task's rows, and a child task failing as a whole fails its run
 * and the step's detail.
 */
package kd.hdtc.hrdm.business.service.handle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdm.MidTableTestBase;

class MidTableHandleRulesTest extends MidTableTestBase {

    @Test
    void initCheckRejectsTextLongerThanTheBusinessField() {
        set(row("hrdm_0person", 1001L), "number", "P0012345678");
        onList("op initvalidate");
        assertEquals("“编码”的值超过最大长度10。", row("hrdm_0person", 1001L).getString("initerrormsg"));
    }

    @Test
    void bizCheckRejectsRowsSharingTheUniqueKey() {
        set(row("hrdm_0person", 1003L), "number", "P001");
        set(row("hrdm_0person", 1003L), "name", "李四");
        onList("op initvalidate", "focus hrdm_innerlisttpl", "op bizvalidation");
        assertEquals("本任务中还有相同“编码”的数据。", row("hrdm_0person", 1001L).getString("initerrormsg"));
        assertEquals("E2", status(1003));
    }

    @Test
    void aChildFailingAsAWholeFailsItsRunAndTheDetail() {
        run("load " + DATA + "exectask.json");
        set(row("hrdm_importtemp", 30L), "entityobjscope", null);
        run("open hrdm_inittaskform id=100", "op transdetail", "select 302", "op retry");
        assertEquals("中间表“hrdm_0person”没有关联实体对象的导入模板。", row("hrdm_exectask", 302L).getString("result"));
        assertEquals("G", row("hrdm_exectask", 300L).getString("taskstatus"));
        DynamicObject detail = row("hrdm_taskexecinfodetail", 202L);
        assertEquals("3", detail.getString("execstatus"));
        assertTrue(detail.getString("errormsg").startsWith("部分事务服务异常"));
    }
}
