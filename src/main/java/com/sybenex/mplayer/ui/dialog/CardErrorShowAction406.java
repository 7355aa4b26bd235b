package com.sybenex.mplayer.ui.dialog;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * Function with no state, passed to WebViewDialog.Companion.show for card error 406. invoke
 * casts its argument to WebViewDialog and shows it.
 */
final class CardErrorShowAction406
  extends Lambda
  implements Function1
{
  public static final CardErrorShowAction406 INSTANCE = new CardErrorShowAction406();
  
  CardErrorShowAction406()
  {
    super(1);
  }
  
  @Override
  public Object invoke(Object paramObject)
  {
    showDialog((WebViewDialog)paramObject);
    return Unit.INSTANCE;
  }
  
  public final void showDialog(@NotNull WebViewDialog paramWebViewDialog)
  {
    paramWebViewDialog.show();
  }
}
