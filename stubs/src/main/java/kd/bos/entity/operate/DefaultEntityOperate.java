// Stand-in for the platform's entity operation (host platform API): an operation on entity data.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class DefaultEntityOperate extends FormOperate {
}
