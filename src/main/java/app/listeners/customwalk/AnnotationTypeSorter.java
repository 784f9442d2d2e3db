/*
 * Orders custom annotations by the type of their wrapped entity, using that type's compareTo, and
 * exposes one shared instance for reuse.
 */
package app.listeners.customwalk;

import com.calvaza.android.entity.CustomAnnotation;

import java.util.Comparator;

public final class AnnotationTypeSorter implements Comparator {
    public static final AnnotationTypeSorter instance = new AnnotationTypeSorter();

    @Override
    public final int compare(Object o1, Object o2) {
        // Both arguments must be CustomAnnotation instances, or the cast throws
        // ClassCastException.
        CustomAnnotation t1 = (CustomAnnotation) o1;
        CustomAnnotation t2 = (CustomAnnotation) o2;

        return t1.entity.getType().compareTo(t2.entity.getType());
    }
}
