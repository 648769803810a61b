package com.draverio.engineercal;

/**
 * Pairs an index with the renderer it refers to; owner is fixed, while index can change.
 */
class HistoryIndex {
    final EquationRenderer owner;
    int index;

    public HistoryIndex(EquationRenderer owner, int initIndex) {
      this.owner = owner;
      index = initIndex;
    }
}
