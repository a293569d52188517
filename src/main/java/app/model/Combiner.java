/*
 * Two-argument combine contract that is also a Kotlin Function2 and exposes a Tracked Child.
 */
package app.model;

import kotlin.jvm.functions.Function2;

public interface Combiner extends Base, Function2 {
    Object combine(Object first, Object second);

    Child getChild();

    public static interface Child extends Tracked, Function2 {
    }
}
