package app.model;

/**
 * A zero-argument value source that is also a NullaryFunction.
 */
public interface Supplier extends Base, functions.NullaryFunction {
    Object get();
}
