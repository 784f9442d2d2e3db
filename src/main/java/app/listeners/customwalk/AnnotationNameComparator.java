/*
 * Orders annotations by entity name with String.compareTo, which compares UTF-16 code units
 * case-sensitively, so "Zoo" sorts before "abbey".
 */
package app.listeners.customwalk;

import com.calvaza.android.entity.CustomAnnotation;

import java.util.Comparator;

public final class AnnotationNameComparator implements Comparator<CustomAnnotation> {
    public static final AnnotationNameComparator INSTANCE = new AnnotationNameComparator();
    @Override
    public final int compare(
        CustomAnnotation a,
        CustomAnnotation b) {
        return a.entity.getName().compareTo(b.entity.getName());
    }
}
