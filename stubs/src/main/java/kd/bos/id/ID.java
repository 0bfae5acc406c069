// Stand-in for the platform's id generator (host platform API): new primary keys from one counter.
package kd.bos.id;

import standin.Store;

public class ID {

    public static long genLongId() {
        return Store.nextId();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.nextId();
        }
        return ids;
    }
}
