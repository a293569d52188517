package functions;

/** A function of zero arguments. */
public interface NullaryFunction {
}
