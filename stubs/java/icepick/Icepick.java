// Stand-in for the Icepick runtime (frankiesardo:icepick, not served): finds the generated <Class>$$Icepick injector by reflection.
package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class Icepick {
    private static final Injector.Object<Object> NO_OP = new Injector.Object<Object>();
    private static final Map<Class<?>, Injector.Object<Object>> INJECTORS = new HashMap<>();

    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        findInjector(target.getClass()).save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        findInjector(target.getClass()).restore(target, state);
    }

    /**
     * Looks for <class name>$$Icepick, then for the injector of each superclass in turn, so a
     * subclass without saved fields still saves the fields of its parents.
     */
    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<Object> findInjector(Class<?> cls) {
        if (cls == null || cls == Object.class) {
            return NO_OP;
        }
        Injector.Object<Object> injector = INJECTORS.get(cls);
        if (injector != null) {
            return injector;
        }
        String name = cls.getName();
        if (name.startsWith("android.") || name.startsWith("java.")) {
            injector = NO_OP;
        } else {
            try {
                Class<?> injectorClass = Class.forName(name + "$$Icepick", true, cls.getClassLoader());
                injector = (Injector.Object<Object>) injectorClass.newInstance();
            } catch (ClassNotFoundException e) {
                injector = findInjector(cls.getSuperclass());
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("Unable to create injector for " + name, e);
            }
        }
        INJECTORS.put(cls, injector);
        return injector;
    }
}
