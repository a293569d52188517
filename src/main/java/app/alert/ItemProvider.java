/*
 * Declares one method that returns a raw List of items of unconstrained element type.
 */
package app.alert;

import java.util.List;

public interface ItemProvider {

    List getItems();
}
