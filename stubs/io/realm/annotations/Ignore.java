// Stand-in for Realm's io.realm.annotations.Ignore (the Realm library is not served here): marks a model
// field that is not stored.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface Ignore {
}
