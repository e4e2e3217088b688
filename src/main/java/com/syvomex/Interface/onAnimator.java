/*
 * Callback with one no-argument method, ok, for its implementer to run.
 */
package com.syvomex.Interface;

public interface onAnimator {
    void ok();
}
