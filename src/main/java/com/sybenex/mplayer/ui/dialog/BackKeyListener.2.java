package com.sybenex.mplayer.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Holds no state, so the single INSTANCE is shared by every CommonErrorDialog.
 */
final class BackKeyListener
  implements DialogInterface.OnKeyListener
{
  public static final BackKeyListener INSTANCE = new BackKeyListener();
  
  // Consumes the back key (code 4) so the dialog cannot be closed with it.
  @Override
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    return paramInt == 4;
  }
}
