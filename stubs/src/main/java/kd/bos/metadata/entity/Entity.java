// Stand-in for the platform's entity design element (host platform API): the entity itself or one of its entries.
package kd.bos.metadata.entity;

public class Entity extends EntityItem<Object> {
}
