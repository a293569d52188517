package app.model;

/**
 * A zero-argument value source that is also a Function0.
 */
public interface Supplier extends Base, kotlin.jvm.functions.Function0 {
    Object get();
}
