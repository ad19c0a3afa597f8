/*
 * Config object named "windowInner" that starts with initialized false.
 */
package app.window;

import app.threading.ThreadSafeBase;

public class InnerWindowConfig extends ThreadSafeBase {
    public InnerWindowConfig() {
        this.name = "windowInner";
        this.initialized = false;
    }
}
