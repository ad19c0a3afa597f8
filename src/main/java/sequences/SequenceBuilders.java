/*
 * Turns a plain iterator into a Kotlin Sequence that can be iterated only once. iteratorToSequence
 * wraps the iterator, and constrainOnce adds ConstrainedOnceSequence, so a second iterator() call
 * throws IllegalStateException.
 */
package sequences;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.ConstrainedOnceSequence;
import kotlin.sequences.Sequence;

abstract class SequenceBuilders {
    public static Sequence iteratorToSequence(final Iterator iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");

        return constrainOnce(new Sequence() {
            @Override
            public Iterator iterator() {
                return iterator;
            }
        });
    }

    public static final Sequence constrainOnce( Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // An already constrained sequence is returned as is, so wrapping twice adds no extra
        // layer.
        return !(sequence instanceof ConstrainedOnceSequence)
                ? new ConstrainedOnceSequence(sequence)
                : sequence;
    }
}
