/*
 * Produces a value; both runAsync helpers call get on a background thread.
 */
package com.example.raccoon.dialogwidget.base;

public interface Supplier<T> {
    T get();
}
