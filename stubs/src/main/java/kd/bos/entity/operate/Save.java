// Stand-in for the platform's save operation (host platform API): the built-in save.
package kd.bos.entity.operate;

public class Save extends DefaultEntityOperate {
}
