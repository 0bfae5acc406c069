// Stand-in for the hrdbs base module's predicate list (host platform API): all conditions must hold.
package kd.hdtc.hrdbs.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class PredicateContainer<T> {

    private final List<Predicate<T>> predicates = new ArrayList<>();

    /** A fresh, empty container. */
    public static <T> PredicateContainer<T> getInstance() {
        return new PredicateContainer<>();
    }

    public PredicateContainer<T> append(Predicate<T> predicate) {
        predicates.add(predicate);
        return this;
    }

    public boolean allMatch(T value) {
        return predicates.stream().allMatch(p -> p.test(value));
    }
}
