package app.model;

/**
 * Joins Node and kotlin.Function. It declares no members of its own.
 */
public interface Tracked extends Node, kotlin.Function {
}
