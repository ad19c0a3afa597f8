/*
 * Keeps a fixed-capacity stack of reusable objects for the androidx Pools.Pool contract. release
 * pushes onto the array and acquire pops the most recently released item.
 */
package pool

import androidx.core.util.Pools

class SimpleObjectPool(size: Int) : Pools.Pool<Any> {
    private val items: Array<Any?>
    private var count = 0

    init {
        require(size > 0) {"The max pool size must be > 0"}
        items = arrayOfNulls(size)
    }

    /**
     * Returns null when empty. Clearing the slot stops the pool from keeping a reference to the
     * object it hands out.
     */
    override fun acquire(): Any? {
        if (count > 0) {
            val item = items[--count]
            items[count] = null
            return item
        }
        return null
    }

    /**
     * Throws IllegalStateException if the same instance, compared by identity, is already pooled.
     * When full it returns false and keeps nothing; for example, a size-2 pool holding two items
     * rejects a third.
     */
    override fun release(instance: Any): Boolean {
        check(!isInPool(instance)) { "Already in the pool!" }
        if (count < items.size) {
            items[count++] = instance
            return true
        }
        return false
    }

    private fun isInPool(obj: Any?): Boolean {
        for (i in 0 until count) {
            if (items[i] === obj) {
                return true
            }
        }
        return false
    }
}
