package app.model;

import functions.BinaryFunction;

/**
 * A two-argument combination. getChild returns its Tracked binary counterpart.
 */
public interface Combiner extends Base, BinaryFunction {
    Object combine(Object first, Object second);

    Child getChild();

    public static interface Child extends Tracked, BinaryFunction {
    }
}
