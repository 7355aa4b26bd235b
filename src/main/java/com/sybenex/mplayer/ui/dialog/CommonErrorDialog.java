/*
 * Builds and shows modal error dialogs for the player app, all created through the shared Builder
 * in Companion. Each Builder method constructs a CommonErrorDialog, whose constructor inflates the
 * layout, sets both buttons to dismiss and swallows the back key. The method then fills text
 * through chaining setters and may replace a button's handler with one that dismisses first and
 * then runs an action such as killing or restarting the app. Several entry points send an end log
 * when account data is stored and a common_error log carrying domain and code. showErrorDataDialog
 * and showJsonErrorDialog convert their input to ErrorData2 and route it through
 * showYetiErrorDialog, which picks the dialog from the error code.
 */
package com.sybenex.mplayer.ui.dialog;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sybenex.android.mop.NcLogger;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.ViewIds;
import com.sybenex.mplayer.common.LoginSession;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.common.utils.Utils;
import com.sybenex.mplayer.environment.Environment2;
import com.sybenex.mplayer.model.ErrorData;
import com.sybenex.mplayer.ui.dialog.base.BaseNormalDialog;
import com.sybenex.yetisdk.ErrorData2;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Error dialog built through Companion. The constructor loads R.layout.dialog_common, sets both
 * buttons to dismiss and blocks the back key, so the dialog closes only through its buttons.
 */
public final class CommonErrorDialog
  extends BaseNormalDialog
{
  /**
   * Single shared Builder; callers must go through it because Builder's constructor is private.
   */
  public static final Builder Companion = new Builder();
  /**
   * Simple class name, used as the tag for the LogUtils.d calls in the Builder.
   */
  private static final String TAG;
  @NotNull
  private final View.OnClickListener appKillListener;
  @NotNull
  private final View.OnClickListener appRestartListener;
  
  static
  {
    String str = CommonErrorDialog.class.getSimpleName();
    TAG = str;
  }
  
  /**
   * initButtons must run first: it sets the content view that every findViewById in the setters
   * looks up, so any setter called on a new dialog finds its views.
   */
  public CommonErrorDialog(@NotNull final Context paramContext)
  {
    super(paramContext);
    // Built per dialog so each handler captures the context this dialog was created with.
    appKillListener = new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        Utils.appKill(paramContext);
      }
    };
    appRestartListener = new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        Utils.appReStart(paramContext);
      }
    };
    initButtons();
    setOnKeyListener(BackKeyListener.INSTANCE);
  }
  
  /**
   * Sets the text and then makes the view visible, returning this so calls can chain; a field
   * never set keeps the visibility the layout gives it.
   */
  private final CommonErrorDialog setContentText(String paramString)
  {
    TextView localTextView = (TextView)findViewById(ViewIds.content_txt);
    localTextView.setText(paramString);
    localTextView = (TextView)findViewById(ViewIds.content_txt);
    localTextView.setVisibility(0);
    return this;
  }
  
  private final CommonErrorDialog setPositiveText(String paramString)
  {
    Button localButton = (Button)findViewById(ViewIds.btn_positive);
    localButton.setText(paramString);
    localButton = (Button)findViewById(ViewIds.btn_positive);
    localButton.setVisibility(0);
    return this;
  }
  
  /**
   * Called in this file only by showCardErrorDialog, for codes 101 and 103, so other dialogs never
   * make the title visible.
   */
  private final CommonErrorDialog setTitleText(String paramString)
  {
    TextView localTextView = (TextView)findViewById(ViewIds.title_txt);
    localTextView.setText(paramString);
    localTextView = (TextView)findViewById(ViewIds.title_txt);
    localTextView.setVisibility(0);
    return this;
  }
  
  /**
   * Installs the default handlers: both buttons only dismiss until a setter replaces a listener.
   * Dialogs whose confirm button is never reassigned, such as the RTC, secondary-auth and SMS
   * dialogs, keep this dismiss-only behaviour.
   */
  private final void initButtons()
  {
    // Must come before the lookups below; without a content view findViewById finds nothing and
    // the cast call would fail.
    setContentView(R.layout.dialog_common);
    ((Button)findViewById(ViewIds.btn_positive)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        CommonErrorDialog.this.dismiss();
      }
    });
    ((Button)findViewById(ViewIds.btn_negative)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        CommonErrorDialog.this.dismiss();
      }
    });
  }
  
  @NotNull
  public final View.OnClickListener getAppKillListener()
  {
    return appKillListener;
  }
  
  @NotNull
  public final View.OnClickListener getAppRestartListener()
  {
    return appRestartListener;
  }
  
  /**
   * Replaces the default negative handler. The wrapper dismisses first and then forwards the same
   * click view to the given listener; passing null leaves a button that only dismisses.
   */
  @NotNull
  public final CommonErrorDialog setNegativeListener(@Nullable final View.OnClickListener paramOnClickListener)
  {
    ((Button)findViewById(ViewIds.btn_negative)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        CommonErrorDialog.this.dismiss();
        View.OnClickListener localOnClickListener = paramOnClickListener;
        if (localOnClickListener != null) {
          localOnClickListener.onClick(paramAnonymousView);
        }
      }
    });
    return this;
  }
  
  @NotNull
  public final CommonErrorDialog setNegativeText(@NotNull String paramString)
  {
    // Public, unlike the other text setters, so callers can relabel the second button; it also
    // becomes visible.
    Button localButton = (Button)findViewById(ViewIds.btn_negative);
    localButton.setText(paramString);
    localButton = (Button)findViewById(ViewIds.btn_negative);
    localButton.setVisibility(0);
    return this;
  }
  
  /**
   * The wrapper dismisses before invoking the function, so the callback runs while the dialog is
   * already closing.
   */
  @NotNull
  public final CommonErrorDialog setPositiveCallback(@NotNull final Function0<Unit> paramFunction0)
  {
    ((Button)findViewById(ViewIds.btn_positive)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        CommonErrorDialog.this.dismiss();
        paramFunction0.invoke();
      }
    });
    return this;
  }
  
  /**
   * Same dismiss-then-forward wrapper as setNegativeListener, but here the listener is called
   * without a null check.
   */
  @NotNull
  public final CommonErrorDialog setPositiveListener(@NotNull final View.OnClickListener paramOnClickListener)
  {
    ((Button)findViewById(ViewIds.btn_positive)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        CommonErrorDialog.this.dismiss();
        paramOnClickListener.onClick(paramAnonymousView);
      }
    });
    return this;
  }
  
  /**
   * Holds the factory methods; each creates a fresh dialog, so two calls give two separate
   * dialogs.
   */
  public static final class Builder
  {
    private Builder()
    {
    }
    
    /**
     * Sends a custom log under "common_error" and "error"; for domain 7 and code 3001 the message
     * is "[Domain:7][Code:3001]".
     */
    public final void logCommonError(int paramInt1, int paramInt2)
    {
      NcLogger.sendCustomLog("common_error", "error", "[Domain:" + paramInt1 + "][Code:" + paramInt2 + ']', null, null, null, null, true);
    }
    
    /**
     * Shows error_ban_user; confirm dismisses and then kills the app.
     */
    @NotNull
    public final CommonErrorDialog showBanDialog(@NotNull Context paramContext)
    {
      CommonErrorDialog localCommonErrorDialog = new CommonErrorDialog(paramContext);
      String str = paramContext.getString(R.string.error_ban_user);
      localCommonErrorDialog.setContentText(str);
      str = paramContext.getString(R.string.word_confirm);
      localCommonErrorDialog.setPositiveText(str);
      localCommonErrorDialog.setPositiveListener(localCommonErrorDialog.getAppKillListener());
      localCommonErrorDialog.show();
      return localCommonErrorDialog;
    }
    
    /**
     * Maps a card error code to an optional title, a message and an optional second button, then
     * shows the dialog. Confirm dismisses and then runs paramFunction0.
     */
    @Nullable
    public final CommonErrorDialog showCardErrorDialog(@NotNull final Context context, int paramInt, @NotNull final Function0<Unit> paramFunction0)
    {
      // titleText and negativeText start as "" and contentText as null; the TextUtils.isEmpty
      // checks below skip the setter for anything a case leaves unset, so code 201 gets only its
      // message and the confirm button.
      String titleText = "";
      String contentText = null;
      String negativeText = "";
      View.OnClickListener negativeListener = null;
      // Codes 0 and 102 produce no dialog and return null; callers must handle the null.
      if (paramInt == 0) {
        return null;
      }
      switch (paramInt)
      {
      // Code 101 sets a title and message and reuses the 401 action text for a second button that
      // launches another app by package name through Utils.startApp.
      case 101: 
        titleText = context.getString(R.string.card_error_title_101);
        contentText = context.getString(R.string.card_error_message_101);
        negativeText = context.getString(R.string.card_error_action_401);
        negativeListener = new View.OnClickListener()
        {
          @Override
          public final void onClick(View paramAnonymousView)
          {
            Utils.startApp(context, "com.sybenex.authenticator");
          }
        };
        break;
      case 102: 
        return null;
      case 103: 
        titleText = context.getString(R.string.card_error_title_103);
        contentText = context.getString(R.string.card_error_message_103);
        break;
      case 201: 
        contentText = context.getString(R.string.card_error_message_201);
        break;
      case 202: 
        contentText = context.getString(R.string.card_error_message_202);
        break;
      case 301: 
        contentText = context.getString(R.string.card_error_message_301);
        break;
      // Code 401 adds a second button that opens a WebViewDialog titled with the action text at
      // Environment2's purchase ticket URL; setNegativeListener dismisses this dialog before the
      // web view opens.
      case 401: 
        contentText = context.getString(R.string.card_error_message_401);
        negativeText = context.getString(R.string.card_error_action_401);
        negativeListener = new View.OnClickListener()
        {
          @Override
          public final void onClick(View paramAnonymousView)
          {
            WebViewDialog.Companion localCompanion = WebViewDialog.Companion;
            Context localContext = context;
            String str = context.getString(R.string.card_error_action_401);
            // The last argument is a function that calls show() on the WebViewDialog it
            // receives.
            localCompanion.show(localContext, str, Environment2.INSTANCE.getPurchaseTicketUrl(), CardErrorShowAction401.INSTANCE);
          }
        };
        break;
      case 402: 
        contentText = context.getString(R.string.card_error_message_402);
        break;
      case 403: 
        contentText = context.getString(R.string.card_error_message_403);
        break;
      // Same pattern as 401, using the 404 action text, the identification URL and
      // CardErrorShowAction404.
      case 404: 
        contentText = context.getString(R.string.card_error_message_404);
        negativeText = context.getString(R.string.card_error_action_404);
        negativeListener = new View.OnClickListener()
        {
          @Override
          public final void onClick(View paramAnonymousView)
          {
            WebViewDialog.Companion localCompanion = WebViewDialog.Companion;
            Context localContext = context;
            String str = context.getString(R.string.card_error_action_404);
            localCompanion.show(localContext, str, Environment2.INSTANCE.getIdentificationUrl(), CardErrorShowAction404.INSTANCE);
          }
        };
        break;
      case 405: 
        contentText = context.getString(R.string.card_error_message_405);
        break;
      // Same pattern as 401, using the 406 action text, the parental content URL and
      // CardErrorShowAction406.
      case 406: 
        contentText = context.getString(R.string.card_error_message_406);
        negativeText = context.getString(R.string.card_error_action_406);
        negativeListener = new View.OnClickListener()
        {
          @Override
          public final void onClick(View paramAnonymousView)
          {
            WebViewDialog.Companion localCompanion = WebViewDialog.Companion;
            Context localContext = context;
            String str = context.getString(R.string.card_error_action_406);
            localCompanion.show(localContext, str, Environment2.INSTANCE.getParentalContentUrl(), CardErrorShowAction406.INSTANCE);
          }
        };
        break;
      case 504: 
        contentText = context.getString(R.string.card_error_message_504);
        break;
      case 505: 
        contentText = context.getString(R.string.card_error_message_505);
        break;
      case 507: 
        contentText = context.getString(R.string.card_error_message_507);
        break;
      case 508: 
        contentText = context.getString(R.string.card_error_message_508);
        break;
      case 509: 
        contentText = context.getString(R.string.card_error_message_509);
        break;
      case 510: 
        contentText = context.getString(R.string.card_error_message_510);
        break;
      // Any code not listed, such as 500 or 506, gets the default message with no title and no
      // second button.
      default: 
        contentText = context.getString(R.string.card_error_message_default);
        break;
      }
      CommonErrorDialog localCommonErrorDialog = new CommonErrorDialog(context);
      if (!TextUtils.isEmpty(titleText)) {
        localCommonErrorDialog.setTitleText(titleText);
      }
      if (!TextUtils.isEmpty(contentText)) {
        localCommonErrorDialog.setContentText(contentText);
      }
      if (!TextUtils.isEmpty(negativeText)) {
        localCommonErrorDialog.setNegativeText(negativeText);
      }
      // Only codes 101, 401, 404 and 406 reach here with a listener; every other code keeps the
      // dismiss-only negative button from initButtons.
      if (negativeListener != null) {
        localCommonErrorDialog.setNegativeListener(negativeListener);
      }
      String str = context.getString(R.string.word_confirm);
      localCommonErrorDialog.setPositiveText(str);
      // setPositiveListener wraps this, so the dialog dismisses before paramFunction0 runs.
      localCommonErrorDialog.setPositiveListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View paramAnonymousView)
        {
          paramFunction0.invoke();
        }
      });
      localCommonErrorDialog.show();
      return localCommonErrorDialog;
    }
    
    /**
     * Sends an end log when account data is stored, logs domain and code, and shows
     * error_common_content with both filled in; confirm kills the app.
     */
    @NotNull
    public final CommonErrorDialog showCommonErrorDialog(@NotNull Context paramContext, int paramInt1, int paramInt2)
    {
      if (PreferenceUtil.getAccountData() != null) {
        NcLogger.sendEndLog(null, null);
      }
      logCommonError(paramInt1, paramInt2);
      CommonErrorDialog localCommonErrorDialog = new CommonErrorDialog(paramContext);
      String str = paramContext.getString(R.string.error_common_content);
      // Arrays.copyOf with length 2 gives the same two values as varargs, so for domain 2 and code
      // 500 the format receives 2 then 500.
      str = String.format(str, Arrays.copyOf(new Object[] { Integer.valueOf(paramInt1), Integer.valueOf(paramInt2) }, 2));
      localCommonErrorDialog.setContentText(str);
      str = paramContext.getString(R.string.word_confirm);
      localCommonErrorDialog.setPositiveText(str);
      localCommonErrorDialog.setPositiveListener(localCommonErrorDialog.getAppKillListener());
      localCommonErrorDialog.show();
      return localCommonErrorDialog;
    }
    
    /**
     * Follows showCommonErrorDialog, but the code comes from ErrorData2, the text is
     * error_disconnected and confirm restarts the app instead of killing it.
     */
    @NotNull
    public final CommonErrorDialog showDisconnectedDialog(@NotNull Context paramContext, int paramInt, @NotNull ErrorData2 paramErrorData2)
    {
      if (PreferenceUtil.getAccountData() != null) {
        NcLogger.sendEndLog(null, null);
      }
      logCommonError(paramInt, paramErrorData2.getCode());
      CommonErrorDialog localCommonErrorDialog = new CommonErrorDialog(paramContext);
      String str = paramContext.getString(R.string.error_disconnected);
      str = String.format(str, Arrays.copyOf(new Object[] { Integer.valueOf(paramInt), Integer.valueOf(paramErrorData2.getCode()) }, 2));
      localCommonErrorDialog.setContentText(str);
      str = paramContext.getString(R.string.word_confirm);
      localCommonErrorDialog.setPositiveText(str);
      localCommonErrorDialog.setPositiveListener(localCommonErrorDialog.getAppRestartListener());
      localCommonErrorDialog.show();
      return localCommonErrorDialog;
    }
    
    /**
     * Sends neither an end log nor a common_error log. The format string comes from the SDK's
     * application context while the dialog uses paramContext; its arguments are LoginSession's
     * duplicate login info, then paramInt.
     */
    @NotNull
    public final CommonErrorDialog showDuplicateLoginDialog(@NotNull Context paramContext, int paramInt)
    {
      String str = NcPlatformSdk.getApplicationContext().getString(R.string.error_login_duplicated);
      str = String.format(str, Arrays.copyOf(new Object[] { LoginSession.INSTANCE.getDuplicateLoginInfo(), Integer.valueOf(paramInt) }, 2));
      CommonErrorDialog localCommonErrorDialog = new CommonErrorDialog(paramContext);
      localCommonErrorDialog.setContentText(str);
      str = paramContext.getString(R.string.word_confirm);
      localCommonErrorDialog.setPositiveText(str);
      localCommonErrorDialog.setPositiveListener(localCommonErrorDialog.getAppKillListener());
      localCommonErrorDialog.show();
      return localCommonErrorDialog;
    }
    
    /**
     * A null errorData is logged and returns null. Otherwise the code is logged here, then code,
     * message and exception are copied into an ErrorData2 and passed on; on the default path
     * showYetiErrorDialog may log the same code again when no account data is stored.
     */
    @Nullable
    public final CommonErrorDialog showErrorDataDialog(@NotNull Context paramContext, int paramInt, @Nullable ErrorData paramErrorData)
    {
      if (paramErrorData == null)
      {
        LogUtils.d(TAG, " makeDialog call. errorData is null");
        return null;
      }
      logCommonError(paramInt, paramErrorData.getCode());
      return showYetiErrorDialog(paramContext, paramInt, new ErrorData2(paramErrorData.getCode(), paramErrorData.getMessage(), paramErrorData.getException()));
    }
    
    @Nullable
    public final CommonErrorDialog showJsonErrorDialog(@NotNull Context paramContext, int paramInt, @Nullable NcJSONObject paramNcJSONObject)
    {
      // The JSON object is turned into a string and Gson maps it onto ErrorData2; a null object
      // passes null through, which showYetiErrorDialog answers with null.
      return showYetiErrorDialog(paramContext, paramInt, paramNcJSONObject == null ? null : new Gson().fromJson(paramNcJSONObject.toString(), ErrorData2.class));
    }
    
    /**
     * Sends an end log when account data is stored and shows error_network_again; confirm restarts
     * the app. It is also reached from showYetiErrorDialog for code 3004.
     */
    @NotNull
    public final CommonErrorDialog showNetworkErrorDialog(@NotNull Context paramContext)
    {
      if (PreferenceUtil.getAccountData() != null) {
        NcLogger.sendEndLog(null, null);
      }
      CommonErrorDialog localCommonErrorDialog = new CommonErrorDialog(paramContext);
      String str = paramContext.getString(R.string.error_network_again);
      localCommonErrorDialog.setContentText(str);
      str = paramContext.getString(R.string.word_confirm);
      localCommonErrorDialog.setPositiveText(str);
      localCommonErrorDialog.setPositiveListener(localCommonErrorDialog.getAppRestartListener());
      localCommonErrorDialog.show();
      return localCommonErrorDialog;
    }
    
    /**
     * Shows the caller's message as given; the confirm button keeps its default handler and only
     * dismisses.
     */
    @NotNull
    public final CommonErrorDialog showRtcErrorDialog(@NotNull Context paramContext, @NotNull String paramString)
    {
      LogUtils.d(TAG, "makeAppRTCErrorDialog call. errorMessage : " + paramString);
      CommonErrorDialog localCommonErrorDialog = new CommonErrorDialog(paramContext);
      localCommonErrorDialog.setContentText(paramString);
      String str = paramContext.getString(R.string.word_confirm);
      localCommonErrorDialog.setPositiveText(str);
      localCommonErrorDialog.show();
      return localCommonErrorDialog;
    }
    
    /**
     * No logging; confirm only dismisses.
     */
    @NotNull
    public final CommonErrorDialog showSecondaryAuthDialog(@NotNull Context paramContext)
    {
      CommonErrorDialog localCommonErrorDialog = new CommonErrorDialog(paramContext);
      String str = paramContext.getString(R.string.backup_auth_secondaryauth_necessary);
      localCommonErrorDialog.setContentText(str);
      str = paramContext.getString(R.string.word_confirm);
      localCommonErrorDialog.setPositiveText(str);
      localCommonErrorDialog.show();
      return localCommonErrorDialog;
    }
    
    /**
     * Sends an end log when account data is stored, shows error_shutdown, and confirm kills the
     * app.
     */
    @NotNull
    public final CommonErrorDialog showShutdownDialog(@NotNull Context paramContext)
    {
      if (PreferenceUtil.getAccountData() != null) {
        NcLogger.sendEndLog(null, null);
      }
      CommonErrorDialog localCommonErrorDialog = new CommonErrorDialog(paramContext);
      String str = paramContext.getString(R.string.error_shutdown);
      localCommonErrorDialog.setContentText(str);
      str = paramContext.getString(R.string.word_confirm);
      localCommonErrorDialog.setPositiveText(str);
      localCommonErrorDialog.setPositiveListener(localCommonErrorDialog.getAppKillListener());
      localCommonErrorDialog.show();
      return localCommonErrorDialog;
    }
    
    /**
     * Unlike most methods here, this one and the other SMS and verify-limit methods build the
     * dialog without calling show(); the caller must show the returned dialog.
     */
    @NotNull
    public final CommonErrorDialog showSmsCodeExpiredDialog(@NotNull Context paramContext)
    {
      CommonErrorDialog localCommonErrorDialog = new CommonErrorDialog(paramContext);
      String str = paramContext.getString(R.string.phone_auth_sms_code_expired_content);
      localCommonErrorDialog.setContentText(str);
      str = paramContext.getString(R.string.word_confirm);
      localCommonErrorDialog.setPositiveText(str);
      return localCommonErrorDialog;
    }
    
    @NotNull
    public final CommonErrorDialog showSmsCodeUnmatchedDialog(@NotNull Context paramContext)
    {
      CommonErrorDialog localCommonErrorDialog = new CommonErrorDialog(paramContext);
      String str = paramContext.getString(R.string.phone_auth_sms_code_unmatched_content);
      localCommonErrorDialog.setContentText(str);
      str = paramContext.getString(R.string.word_confirm);
      localCommonErrorDialog.setPositiveText(str);
      return localCommonErrorDialog;
    }
    
    @NotNull
    public final CommonErrorDialog showSmsLimitDialog(@NotNull Context paramContext)
    {
      CommonErrorDialog localCommonErrorDialog = new CommonErrorDialog(paramContext);
      String str = paramContext.getString(R.string.phone_auth_sms_limit_exceed_content);
      localCommonErrorDialog.setContentText(str);
      str = paramContext.getString(R.string.word_confirm);
      localCommonErrorDialog.setPositiveText(str);
      return localCommonErrorDialog;
    }
    
    /**
     * Shows error_system_kick with no logging; confirm kills the app.
     */
    @NotNull
    public final CommonErrorDialog showSystemKickDialog(@NotNull Context paramContext)
    {
      CommonErrorDialog localCommonErrorDialog = new CommonErrorDialog(paramContext);
      String str = paramContext.getString(R.string.error_system_kick);
      localCommonErrorDialog.setContentText(str);
      str = paramContext.getString(R.string.word_confirm);
      localCommonErrorDialog.setPositiveText(str);
      localCommonErrorDialog.setPositiveListener(localCommonErrorDialog.getAppKillListener());
      localCommonErrorDialog.show();
      return localCommonErrorDialog;
    }
    
    /**
     * Built but not shown, like the SMS dialogs; confirm only dismisses.
     */
    @NotNull
    public final CommonErrorDialog showVerifyLimitDialog(@NotNull Context paramContext)
    {
      CommonErrorDialog localCommonErrorDialog = new CommonErrorDialog(paramContext);
      String str = paramContext.getString(R.string.phone_auth_verify_limit_exceed_content);
      localCommonErrorDialog.setContentText(str);
      str = paramContext.getString(R.string.word_confirm);
      localCommonErrorDialog.setPositiveText(str);
      return localCommonErrorDialog;
    }
    
    /**
     * Null input returns null. Codes 3001 and 3002 show the disconnected dialog, and 3004 shows
     * the network error dialog. While the app is in the background, those codes instead kill
     * the app at once and return null. Other codes show error_common_content, and
     * confirm restarts the app.
     */
    @Nullable
    public final CommonErrorDialog showYetiErrorDialog(@NotNull Context paramContext, int paramInt, @Nullable ErrorData2 paramErrorData2)
    {
      if (paramErrorData2 == null)
      {
        LogUtils.d(TAG, " makeDialog call. yetiError is null");
        return null;
      }
      LogUtils.d(TAG, " makeDialog call. yetiError : " + paramErrorData2);
      // Branches on the error's own code; paramInt is only the domain that is logged and written
      // into the message.
      switch (paramErrorData2.getCode())
      {
      case 3001: 
      case 3002: 
        // While in the foreground a dialog is shown; in the background the app is killed at once,
        // so nothing waits on user input.
        if (!Environment2.INSTANCE.isBackground()) {
          return showDisconnectedDialog(paramContext, paramInt, paramErrorData2);
        }
        Utils.appKill(paramContext);
        return null;
      case 3004: 
        if (!Environment2.INSTANCE.isBackground()) {
          return showNetworkErrorDialog(paramContext);
        }
        Utils.appKill(paramContext);
        return null;
      default: 
        // Exactly one of the two logs is sent: the end log when account data is stored, otherwise
        // the common_error log.
        if (PreferenceUtil.getAccountData() != null) {
          NcLogger.sendEndLog(null, null);
        } else {
          logCommonError(paramInt, paramErrorData2.getCode());
        }
        CommonErrorDialog localCommonErrorDialog = new CommonErrorDialog(paramContext);
        String str = paramContext.getString(R.string.error_common_content);
        str = String.format(str, Arrays.copyOf(new Object[] { Integer.valueOf(paramInt), Integer.valueOf(paramErrorData2.getCode()) }, 2));
        localCommonErrorDialog.setContentText(str);
        str = paramContext.getString(R.string.word_confirm);
        localCommonErrorDialog.setPositiveText(str);
        // Confirm restarts the app here, whereas showCommonErrorDialog with the same text kills
        // it.
        localCommonErrorDialog.setPositiveListener(localCommonErrorDialog.getAppRestartListener());
        localCommonErrorDialog.show();
        return localCommonErrorDialog;
      }
    }
  }
}
