package com.draverio.engineercal;

/**
 * Counts attempts and tells whether the count is still within the limit.
 */
public class RetryCounter {
  private int count = 0;
  private int limit;

  public RetryCounter() {
    this(0);
  }

  public RetryCounter(int limit) {
    this.limit = limit;
  }

  public int getCount() {
    return count;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public boolean tryNext() {
    // Counts before comparing: a limit of 3 gives true three times, then false. The default limit
    // of 0 is always false.
    return (++count <= limit);
  }

  public void reset() {
    count = 0;
  }
}
