/*
 * Same ordering as AnnotationNameComparator: a case-sensitive String.compareTo on entity names, so
 * every capitalised name comes before a lowercase one.
 */
package app.listeners.customwalk;

import com.calvaza.android.entity.CustomAnnotation;

import java.util.Comparator;

public final class AnnotationNameSorter implements Comparator<CustomAnnotation> {
    public static final AnnotationNameSorter INSTANCE = new AnnotationNameSorter();
    @Override
    public final int compare(
        CustomAnnotation a,
        CustomAnnotation b) {
        return a.entity.getName().compareTo(b.entity.getName());
    }
}
