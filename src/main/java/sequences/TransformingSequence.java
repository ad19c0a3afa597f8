/*
 * Lazily maps each element of a source sequence through a Function1. Every iterator() call opens a
 * new source iterator, and the anonymous iterator applies the transformer only when next is
 * called.
 */
package sequences;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

public final class TransformingSequence implements Sequence {
    private final Sequence sequence;
    private final Function1 transformer;

    public TransformingSequence( Sequence sequence,  Function1 transformer) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(transformer, "transformer");
        this.sequence = sequence;
        this.transformer = transformer;
    }

    /**
     * Static accessors let the anonymous iterator read the private fields.
     */
    public static final Sequence access$getSequence$p(TransformingSequence transformingSequence) {
        return transformingSequence.sequence;
    }

    public static final Function1 access$getTransformer$p(TransformingSequence transformingSequence) {
        return transformingSequence.transformer;
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            private final Iterator sourceIterator;

            {
                // Taken when the iterator is created, so each pass re-reads the source and runs
                // the transformer again.
                this.sourceIterator = TransformingSequence.access$getSequence$p(TransformingSequence.this).iterator();
            }

            @Override
            public boolean hasNext() {
                return this.sourceIterator.hasNext();
            }

            @Override
            public Object next() {
                // hasNext never calls the transformer; an exception thrown by the transformer
                // propagates out of next.
                return TransformingSequence.access$getTransformer$p(TransformingSequence.this).invoke(this.sourceIterator.next());
            }

            @Override
            public void remove() {
                // Removal always fails, even when the source iterator supports it.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
