/*
 * Checks the members of a test class that supply Stages, through two shared instances that differ
 * only in annotation and required staticness. validate pools the annotated fields and methods from
 * TestClass, fields first. It then appends one error per broken rule to the caller's list instead
 * of throwing.
 */
package runner.rules;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import app.pipeline.Stage;
import app.testing.Inject;
import app.testing.RuleAnnotation;
import runner.internal.AnnotationValidator;
import runner.internal.TestClass;

/**
 * Checks the members that supply Stages: class rules (RuleAnnotation) must be public static,
 * member rules (Inject) public and not static; each must be, or return, a Stage.
 */
public class ValidationRules {
    public static final ValidationRules classRules = new ValidationRules(RuleAnnotation.class, true);
    public static final ValidationRules memberRules = new ValidationRules(Inject.class, false);

    private final Class<? extends Annotation> annotation;
    private final boolean isStatic;

    private ValidationRules(Class<? extends Annotation> annotation, boolean isStatic) {
        this.annotation = annotation;
        this.isStatic = isStatic;
    }

    public void validate(TestClass target, List<Throwable> errors) {
        List<Member> members = new ArrayList<>(target.getAnnotatedFields(annotation));
        for (AnnotationValidator each : target.getAnnotatedMethods(annotation)) {
            members.add(each.getMethod());
        }
        for (Member member : members) {
            String what = "@" + annotation.getSimpleName() + " '" + member.getName() + "'";
            // A field is judged by its declared type and a method by its return type, so a method
            // returning a Stage subtype passes; parameters are not checked.
            Class<?> type = member instanceof Field ? ((Field) member).getType() : ((Method) member).getReturnType();
            // The checks are independent: a private static String field under memberRules adds all
            // three errors.
            if (Modifier.isStatic(member.getModifiers()) != isStatic) {
                errors.add(new Exception(what + (isStatic ? " must be static." : " must not be static.")));
            }
            if (!Modifier.isPublic(member.getModifiers())) {
                errors.add(new Exception(what + " must be public."));
            }
            if (!Stage.class.isAssignableFrom(type)) {
                errors.add(new Exception(what + " must implement Stage."));
            }
        }
    }
}
