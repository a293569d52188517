/*
 * Marker interface that adds no members to Node, extended by Combiner, Lookup, Supplier and
 * Selectable.
 */
package app.model;

public interface Base extends Node {
}
