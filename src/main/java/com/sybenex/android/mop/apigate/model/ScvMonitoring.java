/*
 * Carries a default float rate and a SparseArray of per-int-key rate values, both stored as given
 * by the constructor and read back only through getters.
 */
package com.sybenex.android.mop.apigate.model;

import android.util.SparseArray;

/**
 * scv monitoring setting
 */

public class ScvMonitoring {

  float rate;
  /**
   * Stored by reference, so later changes the caller makes to its array show through here.
   */
  SparseArray<Float> specialApiRates;

  /**
   * constructor
   *
   * @param rate default setting
   */
  public ScvMonitoring(float rate, SparseArray<Float> specialApiRates) {
    this.rate = rate;
    this.specialApiRates = specialApiRates;
  }

  public float getRate() {
    return rate;
  }

  public SparseArray<Float> getSpecialApiRates() {
    return specialApiRates;
  }

  @Override
  public String toString() {
    return "ScvMonitoring{" +
        "rate=" + rate +
        ", specialApiRates=" + specialApiRates +
        '}';
  }
}
