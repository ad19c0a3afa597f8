/*
 * Public entry point whose static methods hide the same-named package-private helpers and delegate
 * to them unchanged, so code outside the package can wrap iterators, map sequences and copy them
 * into lists.
 */
package sequences;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public abstract class Sequences extends SequenceHelpers {
    public static Sequence asSequence(Iterator it) {
        return SequenceBuilders.iteratorToSequence(it);
    }

    public static Iterable asIterable(Sequence sequence) {
        return SequenceHelpers.asIterable(sequence);
    }

    public static Sequence transform(Sequence sequence, Function1 itemViewFactory) {
        return SequenceHelpers.transform(sequence, itemViewFactory);
    }

    public static List toList(Sequence sequence) {
        return SequenceHelpers.toList(sequence);
    }
}
