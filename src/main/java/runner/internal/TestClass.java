package runner.internal;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.reflect.MethodSorter;
import app.testing.Before;
import app.testing.BeforeClassAnnotation;

/**
 * A test class read once by reflection. Methods keep MethodSorter's order and come before those
 * of the superclasses; a method overridden in a subclass is listed once.
 */
public class TestClass {
    private final Class<?> clazz;

    public TestClass(Class<?> clazz) {
        this.clazz = clazz;
    }

    public Class<?> getJavaClass() {
        return clazz;
    }

    public String getName() {
        return clazz == null ? "null" : clazz.getName();
    }

    public Annotation[] getAnnotations() {
        return clazz == null ? new Annotation[0] : clazz.getAnnotations();
    }

    /**
     * Before and BeforeClassAnnotation methods of a superclass come before those of its subclass,
     * all others after them.
     */
    public List<AnnotationValidator> getAnnotatedMethods(Class<? extends Annotation> annotation) {
        boolean superclassFirst = annotation == Before.class || annotation == BeforeClassAnnotation.class;
        List<AnnotationValidator> result = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            List<AnnotationValidator> level = new ArrayList<>();
            for (Method method : MethodSorter.getSortedMethods(c)) {
                String signature = method.getName() + Arrays.toString(method.getParameterTypes());
                if (method.isAnnotationPresent(annotation) && !seen.contains(signature)) {
                    level.add(new AnnotationValidator(method));
                }
                seen.add(signature);
            }
            result.addAll(superclassFirst ? 0 : result.size(), level);
        }
        return result;
    }

    public List<Field> getAnnotatedFields(Class<? extends Annotation> annotation) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(annotation)) {
                    result.add(field);
                }
            }
        }
        return result;
    }

    /** The values of the annotated methods of type valueClass, read from target; a new list. */
    public <T> List<T> getAnnotatedMethodValues(Object target, Class<? extends Annotation> annotation,
                                                Class<T> valueClass) {
        List<T> result = new ArrayList<>();
        for (AnnotationValidator each : getAnnotatedMethods(annotation)) {
            Method method = each.getMethod();
            if (valueClass.isAssignableFrom(method.getReturnType()) && readable(method.getModifiers(), target)) {
                try {
                    result.add(valueClass.cast(each.invoke(target)));
                } catch (Throwable e) {
                    throw new RuntimeException("Exception in " + method.getName(), e);
                }
            }
        }
        return result;
    }

    /** The values of the annotated fields of type valueClass, read from target; a new list. */
    public <T> List<T> getAnnotatedFieldValues(Object target, Class<? extends Annotation> annotation,
                                               Class<T> valueClass) {
        List<T> result = new ArrayList<>();
        for (Field field : getAnnotatedFields(annotation)) {
            if (valueClass.isAssignableFrom(field.getType()) && readable(field.getModifiers(), target)) {
                try {
                    result.add(valueClass.cast(field.get(target)));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("How did getFields return a field we couldn't access?", e);
                }
            }
        }
        return result;
    }

    /** A null target reads static members only. */
    private static boolean readable(int modifiers, Object target) {
        return Modifier.isPublic(modifiers) && (target != null || Modifier.isStatic(modifiers));
    }
}
