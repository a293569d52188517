package functions;

/** A function of two arguments. */
public interface BinaryFunction {
}
