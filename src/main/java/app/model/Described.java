package app.model;

/** The parent of a model type that Labeled describes. */
public interface Described {
}
