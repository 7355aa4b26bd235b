/*
 * Adapts a no-argument Kotlin function into a click listener that invokes it on every click.
 */
package com.sybenex.mplayer.ui.custom;

import kotlin.jvm.functions.Function0;

import android.view.View;

final class PlayableViewClickListener implements View.OnClickListener {
  final Function0 onClick;

  PlayableViewClickListener(Function0 onClick) {
    this.onClick = onClick;
  }

  public final void onClick(View view) {
    this.onClick.invoke();
  }
}
