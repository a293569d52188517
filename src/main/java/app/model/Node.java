package app.model;

/** The common parent of the model's functions. */
public interface Node {
}
