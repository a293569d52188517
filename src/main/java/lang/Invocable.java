package lang;

/** Marks something that can be invoked. */
public interface Invocable {
}
