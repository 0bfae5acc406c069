// Stand-in for the platform's basedata field interface (host platform API): the referenced entity.
package kd.bos.entity.property;

public interface IBasedataField {

    /** Number of the referenced entity. */
    String getBaseEntityId();
}
