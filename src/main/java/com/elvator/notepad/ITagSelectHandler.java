/*
 * Callback taking one chosen tag string; MultiSelectOpFragment hands one to TagSelectFragment.
 */
package com.elvator.notepad;

public interface ITagSelectHandler {
    void onSelect(String tag);
}
