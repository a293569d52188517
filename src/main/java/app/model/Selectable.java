/*
 * Lookup joined with Base, declaring no members of its own.
 */
package app.model;

public interface Selectable extends Lookup, Base {
}
