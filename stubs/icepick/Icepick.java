// Stand-in for Icepick: saves and restores a target's @State fields by running the target class's
// generated <class>$$Icepick injector, looked up by name up the class's superclasses.
package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Icepick {
    private static final Injector.Object<java.lang.Object> NO_OP = new Injector.Object<>();
    private static final Map<Class<?>, Injector.Object<java.lang.Object>> injectors = new HashMap<>();

    public static void saveInstanceState(java.lang.Object target, Bundle state) {
        injectorFor(target.getClass()).save(target, state);
    }

    public static void restoreInstanceState(java.lang.Object target, Bundle state) {
        injectorFor(target.getClass()).restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<java.lang.Object> injectorFor(Class<?> cls) {
        Injector.Object<java.lang.Object> injector = injectors.get(cls);
        if (injector != null) {
            return injector;
        }
        if (cls == null || cls.getName().startsWith("android.") || cls.getName().startsWith("java.")) {
            return NO_OP;
        }
        try {
            injector = (Injector.Object<java.lang.Object>) Class.forName(cls.getName() + "$$Icepick", true, cls.getClassLoader()).newInstance();
        } catch (ClassNotFoundException e) {
            injector = injectorFor(cls.getSuperclass());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Unable to create the injector for " + cls.getName(), e);
        }
        injectors.put(cls, injector);
        return injector;
    }
}
