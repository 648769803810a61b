package com.draverio.engineercal;

/**
 * Pairs an index with the renderer it refers to; owner is fixed, while index can change.
 */
class LayoutCursor {
    final EquationRenderer owner;
    int index;

    public LayoutCursor(EquationRenderer owner, int initIndex) {
      this.owner = owner;
      index = initIndex;
    }
}
