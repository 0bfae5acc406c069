// Stand-in for the platform's picture property (host platform API): an image URL.
package kd.bos.entity.property;

public class PictureProp extends FieldProp {
}
