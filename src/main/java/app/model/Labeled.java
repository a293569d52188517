/*
 * Adds a title, a subtitle and an object-matching test to Described.
 */
package app.model;

public abstract interface Labeled
  extends Described
{
  public abstract String getTitle();
  
  public abstract String getSubtitle();
  
  public abstract boolean matches(Object obj);
}
