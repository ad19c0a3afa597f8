/*
 * Provides package-private Sequence helpers that the public Sequences subclass re-exposes: a live
 * Iterable view, a lazy mapping step and a copy into a List.
 */
package sequences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

abstract class SequenceHelpers {
    public static Iterable asIterable(final Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // Each iterator() call asks the sequence again, so a once-constrained sequence fails on
        // the second loop over this Iterable.
        return new Iterable() {
            @Override
            public Iterator iterator() {
                return sequence.iterator();
            }
        };
    }

    public static Sequence transform( Sequence sequence,  Function1 itemViewFactory) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(itemViewFactory, "transform");
        // Nothing is mapped here; the factory runs only as the result is iterated, once per
        // element on each pass.
        return new TransformingSequence(sequence, itemViewFactory);
    }

    /**
     * Only two or more elements produce a fresh ArrayList; zero and one come from CollectionsKt,
     * so don't mutate the result.
     */
    public static List toList(Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Iterator iterator = sequence.iterator();

        if (!iterator.hasNext()) return CollectionsKt.emptyList();

        Object o = iterator.next();

        // Example: a, b, c passes this check and ends as one ArrayList [a, b, c], while a lone a
        // stops here and returns listOf(a).
        if (!iterator.hasNext()) return CollectionsKt.listOf(o);

        ArrayList arrayList = new ArrayList();
        arrayList.add(o);
        while (iterator.hasNext()) {
            arrayList.add(iterator.next());
        }
        return arrayList;
    }
}
