/*
 * One-argument lookup that is also a Kotlin Function1 and exposes a Tracked Child.
 */
package app.model;

import kotlin.jvm.functions.Function1;

public interface Lookup extends Base, Function1 {
    Object get(Object obj);

    Child getChild();

    public static interface Child extends Tracked, Function1 {
    }
}
