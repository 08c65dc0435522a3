package com.belrazo.host;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Test host, not app code: ends each test as the end of the app's process would. Robolectric keeps
 * the app's classes loaded from one test to the next, and with them the process-wide objects the
 * app makes once (the SDK, its delegate, each lazily made singleton); a signed-in SDK would carry
 * its session into the next test. After every test this drops them, so the next Application
 * starts them again; one that the class makes as it loads stays. Registered through META-INF/services/org.robolectric.internal.ShadowProvider
 * in src/test/resources; it provides no shadows.
 */
public class ProcessReset implements ShadowProvider {

    @Override
    public void reset(ClassTracker tracker) {
        ClassLoader loader = (ClassLoader) tracker;
        URL sdk = loader.getResource("com/belrazo/binder/model/SdkProvider.class");
        if (sdk == null || !"file".equals(sdk.getProtocol())) {
            return;
        }
        File root = new File(sdk.getPath()).getParentFile().getParentFile().getParentFile().getParentFile()
                .getParentFile();
        try {
            for (String pkg : new String[] {"com/belrazo", "com/prisavik"}) {
                resetClasses(new File(root, pkg), pkg.replace('/', '.'), tracker, loader);
            }
            // The crash reporter the Application starts (ACRA) is bound to that Application.
            if (tracker.isClassLoaded("org.acra.ACRA")) {
                Class<?> acra = Class.forName("org.acra.ACRA", false, loader);
                for (String field : new String[] {"mApplication", "configProxy", "errorReporterSingleton", "mPrefListener"}) {
                    Field f = acra.getDeclaredField(field);
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
            // The app's event bus is made as BusProvider loads and stays: drop the subscribers
            // (presenters of screens) that the ended process registered on it.
            if (tracker.isClassLoaded("com.belrazo.binder.ui.event.BusProvider")) {
                Object bus = Class.forName("com.belrazo.binder.ui.event.BusProvider", false, loader)
                        .getMethod("getBus").invoke(null);
                for (String field : new String[] {"handlersByType", "producersByType"}) {
                    Field f = bus.getClass().getDeclaredField(field);
                    f.setAccessible(true);
                    ((Map<?, ?>) f.get(bus)).clear();
                }
            }
            // Likewise the meet screens' bus and the meet SDK's session manager: drop the
            // subscribers and the meet session that the ended process had open.
            if (tracker.isClassLoaded("com.belrazo.binder.ui.meet.EventBus")) {
                Class<?> meetBus = Class.forName("com.belrazo.binder.ui.meet.EventBus", false, loader);
                Field targets = meetBus.getDeclaredField("targets");
                targets.setAccessible(true);
                for (Object target : ((java.util.List<?>) targets.get(null)).toArray()) {
                    meetBus.getMethod("unregister", Object.class).invoke(null, target);
                }
            }
            if (tracker.isClassLoaded("com.belrazo.meetsdk.session.MeetSessionManager")) {
                Object manager = Class.forName("com.belrazo.meetsdk.session.MeetSessionManager", false, loader)
                        .getMethod("getInstance").invoke(null);
                Field session = manager.getClass().getDeclaredField("session");
                session.setAccessible(true);
                session.set(manager, null);
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void resetClasses(File dir, String pkg, ClassTracker tracker, ClassLoader loader)
            throws ReflectiveOperationException, IOException {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isDirectory()) {
                resetClasses(files[i], pkg + "." + name, tracker, loader);
            } else if (name.endsWith(".class")) {
                String type = pkg + "." + name.substring(0, name.length() - 6);
                if (tracker.isClassLoaded(type)) {
                    resetStatics(Class.forName(type, false, loader), setInInitializer(files[i]));
                }
            }
        }
    }

    /** Singletons (a static field that can hold the class itself); all statics of the SDK holders and UI hooks. */
    private static void resetStatics(Class<?> type, Set<String> eager) throws IllegalAccessException {
        boolean whole = type.getName().equals("com.belrazo.binder.model.SdkProvider")
                || type.getName().equals("com.belrazo.binder.ui.app.BinderAppDelegate")
                || type.getName().equals("com.belrazo.binder.callback.MeetUiSettings");
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            Class<?> t = f.getType();
            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !eager.contains(f.getName())
                    && (whole || (!t.isPrimitive() && t.isAssignableFrom(type)))) {
                f.setAccessible(true);
                if (!t.isPrimitive()) {
                    f.set(null, null);
                } else if (t == boolean.class) {
                    f.setBoolean(null, false);
                }
            }
        }
    }

    /** The static fields of the class that its static initializer sets. */
    private static Set<String> setInInitializer(File classFile) throws IOException {
        final Set<String> names = new HashSet<>();
        try (InputStream in = new FileInputStream(classFile)) {
            ClassReader reader = new ClassReader(in);
            final String owner = reader.getClassName();
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                    if (!"<clinit>".equals(name)) {
                        return null;
                    }
                    return new MethodVisitor(Opcodes.ASM9) {
                        private boolean putsNull; // "static X instance = null;" makes nothing

                        @Override
                        public void visitInsn(int opcode) {
                            putsNull = opcode == Opcodes.ACONST_NULL;
                        }

                        @Override
                        public void visitFieldInsn(int opcode, String fieldOwner, String field, String d) {
                            if (opcode == Opcodes.PUTSTATIC && fieldOwner.equals(owner) && !putsNull) {
                                names.add(field);
                            }
                            putsNull = false;
                        }
                    };
                }
            }, ClassReader.SKIP_DEBUG);
        }
        return names;
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
