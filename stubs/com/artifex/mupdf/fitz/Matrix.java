// Stand-in for MuPDF's com.artifex.mupdf.fitz.Matrix (not served): an affine transform
// [a b c d e f], mapping (x, y) to (x*a + y*c + e, x*b + y*d + f).
package com.artifex.mupdf.fitz;

public class Matrix {
	public float a;
	public float b;
	public float c;
	public float d;
	public float e;
	public float f;

	public Matrix(float a, float b, float c, float d, float e, float f) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.e = e;
		this.f = f;
	}
}
