/*
 * Declares a two-method contract, show and hide, for something that callers display and dismiss.
 */
package com.zalsaren.gt24asobhiddenobjects.googpremium;

public interface IProgress {
    void show();
    void hide();
}
