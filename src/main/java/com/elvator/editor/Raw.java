/*
 * Holds two fixed int IDs, both with the high half 0x7f09.
 */
package com.elvator.editor;

public final class Raw
{
	public static final int dmeditor_helps = 0x7f090000;
	public static final int gestures = 0x7f090001;
}
