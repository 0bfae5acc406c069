// Stand-in for the platform's sub-entry type (host platform API): row type of an entry inside an entry row.
package kd.bos.entity;

public class SubEntryType extends EntryType {
}
