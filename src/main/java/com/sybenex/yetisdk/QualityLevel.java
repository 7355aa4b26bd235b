/*
 * Three quality tiers whose numeric level runs from 1 for HIGH to 3 for LOW.
 */
package com.sybenex.yetisdk;

public enum QualityLevel {
  HIGH(1),
  MEDIUM(2),
  LOW(3);
  ;

  private final int level;

  private QualityLevel(int level) {
    this.level = level;
  }

  public final int getLevel() {
    return level;
  }
}
