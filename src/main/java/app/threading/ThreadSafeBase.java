/*
 * A base class whose constructor gives each instance its own ThreadLocal and sets initialized to
 * true.
 */
package app.threading;

import java.util.concurrent.locks.ReentrantLock;

public abstract class ThreadSafeBase {
    protected String name;
    protected boolean initialized;
    protected ThreadLocal threadLocal;
    
    private final ReentrantLock lock = new ReentrantLock(true);
    
    protected static String className;
    
    protected ThreadSafeBase() {
        this.threadLocal = new ThreadLocal();
        // This field is static, so every new instance of any subclass overwrites it with its own
        // runtime class name; it reflects only the most recent construction.
        className = this.getClass().getName();
        this.initialized = true;
    }
}
