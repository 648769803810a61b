/*
 * Passes one mutable line position between the composing steps, so every step reads and advances
 * the same value.
 */
package com.draverio.engineercal;

/**
 * Carries, while one line of a renderer is composed piece by piece, the y of that text line's top
 * in the bitmap built so far. Pieces taller than the line move it down. owner is fixed.
 */
class LayoutCursor {
    final EquationRenderer owner;
    int lineTop;

    public LayoutCursor(EquationRenderer owner, int lineTop) {
      this.owner = owner;
      this.lineTop = lineTop;
    }
}
