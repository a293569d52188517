package app.model;

/**
 * Joins Node and lang.Invocable. It declares no members of its own.
 */
public interface Tracked extends Node, lang.Invocable {
}
