package app.model;

import functions.UnaryFunction;

/**
 * A one-argument mapping. getChild returns its Tracked unary counterpart.
 */
public interface Lookup extends Base, UnaryFunction {
    Object get(Object obj);

    Child getChild();

    public static interface Child extends Tracked, UnaryFunction {
    }
}
