/*
 * Builds one card at a given list position. The constructor inflates list_playable_game, and
 * layoutViews then sizes the panel and margins, giving position 0 a wider left margin. bind
 * chooses between a character view, used when both character and server name are present, and an
 * account view that shows a provider icon and a display name. bind also starts a repeating
 * countdown whose ticks call loadCharacterInfo, which fills the character table and thumbnail from
 * the YetiClient response. All child views are reached through findCachedView, which memoises
 * findViewById by id, and stopCountdown is the only stop for the refresh shown here.
 */
package com.sybenex.mplayer.ui.custom;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.CountdownTimer;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.mplayer.common.utils.Utils;
import com.sybenex.mplayer.model.AccountData;
import com.sybenex.mplayer.model.CardViewData;
import com.sybenex.yetisdk.ErrorData2;
import com.sybenex.yetisdk.MessageListener;
import com.sybenex.yetisdk.YetiClient;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * 계정의 게임 카드 아이템
 */
public final class PlayableView extends FrameLayout {
  /**
   * Pixel sizes, converted from dp once per instance. Field initialisers run after super() in the
   * constructor, so getContext() is already set when they run.
   */
  private final int tinyPadding= Utils.dp2px(this.getContext(), 2);
  private final int smallPadding=Utils.dp2px(this.getContext(), 8);
  private final int largePadding=Utils.dp2px(this.getContext(), 16);
  private final int accountHeight=Utils.dp2px(this.getContext(), 26);
  private final int cardHeight=Utils.dp2px(this.getContext(), 108);
  private final int panelWidth=Utils.dp2px(this.getContext(), 208);
  /**
   * Timer owned by this view; bind starts it and stopCountdown stops it.
   */
  private final CountdownTimer countdown= new CountdownTimer();
  /**
   * Card index; 0 selects the wider 16 dp left margin in layoutViews.
   */
  private int position;
  private static final String TAG;
  public static final Companion companion= new Companion();
  /**
   * Lazily created map from view id to the View found for it, filled by findCachedView.
   */
  private HashMap _$_findViewCache;


  public PlayableView(@NotNull Context context, int position) {
    super(context, (AttributeSet)null);
    Intrinsics.checkParameterIsNotNull(context, "context");

    // The layout must be added before any findCachedView call, since those lookups search this
    // view's own hierarchy.
    View layout = Utils.getViewInstance(this.getContext(), R.layout.list_playable_game);
    this.addView(layout);
    // position has to be assigned before layoutViews, which reads it for the left margins.
    this.position = position;
    this.layoutViews();
  }

  /**
   * Maps the provider code to an icon drawable, or 0 when the code is null or not one of the four
   * handled; bind passes the result to setImageResource.
   */
  private final int providerIconRes(CardViewData data) {
    String providerCode = data.getProviderCode();
    if (providerCode != null) {
      // Each case checks equals after the hashCode match because different strings can share a
      // hash. A case whose equals fails falls through to the later cases, whose equals also fail,
      // so the method ends at return 0.
      switch(providerCode.hashCode()) {
      case -1240244679:
        if (providerCode.equals("google")) {
          return R.drawable.icon_google;
        }
      case 3522:
        if (providerCode.equals("np")) {
          return R.drawable.icon_nc;
        }
      case 93029210:
        if (providerCode.equals("apple")) {
          return R.drawable.icon_apple;
        }
      case 497130182:
        if (providerCode.equals("facebook")) {
          return R.drawable.icon_fb;
        }
      }
    }

    return 0;
  }

  /**
   * Asks YetiClient for the character in roomId, then in handleMessage fills the table text fields
   * and the thumbnail from the JSON result.
   */
  private final void loadCharacterInfo(final String roomId) {

    YetiClient.getCharacterInfo(roomId, (MessageListener)(new MessageListener() {
      // Errors are ignored, so the table keeps whatever the last successful response wrote.
      public void handleEvent(@NotNull ErrorData2 error) {
        Intrinsics.checkParameterIsNotNull(error, "error");
      }

      public void handleMessage(@NotNull JSONObject result) {
        Intrinsics.checkParameterIsNotNull(result, "result");
        LogUtils.d(PlayableView.TAG, "YetiClient.getCharacterInfo result : " + result);
        ImageView thumbnailView = (ImageView) PlayableView.this.findCachedView(R.id.img_playable_game_thumbnail);
        Intrinsics.checkExpressionValueIsNotNull(thumbnailView, "img_playable_game_thumbnail");
        // Makes the thumbnail visible on every response, including one whose State is not 0.
        thumbnailView.setVisibility(0);
        TextView txtLocation = (TextView) PlayableView.this.findCachedView(R.id.txt_playable_character_location);
        TextView txtExp = (TextView) PlayableView.this.findCachedView(R.id.txt_playable_character_exp);
        TextView txtKill = (TextView) PlayableView.this.findCachedView(R.id.txt_playable_character_kill);
        TextView txtMoney =(TextView) PlayableView.this.findCachedView(R.id.txt_playable_character_money);
        TextView txtItem = (TextView) PlayableView.this.findCachedView(R.id.txt_playable_character_item);
        // optInt returns 0 when State is missing or not numeric, so such a response is treated
        // like State 0 and its values are shown.
        boolean state =  result.optInt("State") == 0;
        // optString gives an empty string for a missing key, so an absent field shows as blank
        // text.
        String location = result.optString("Location");
        String exp = result.optString("Exp");
        String item = result.optString("Item");
        String money = result.optString("Money");
        String kill = result.optString("Kill");
        String thumbnail = result.optString("Thumbnail");
        // The card_info_not_yet placeholder goes into all five fields when State is not 0; State
        // 1, for example, puts it in location, exp, kill, money and item alike.
        String nYtxt = PlayableView.this.getContext().getString(R.string.card_info_not_yet);
        Intrinsics.checkExpressionValueIsNotNull(nYtxt, "context.getString(R.string.card_info_not_yet)");
        Intrinsics.checkExpressionValueIsNotNull(txtLocation, "txtLocation");
        // All five fields are written whatever the game is; bind decides which of their rows are
        // visible.
        txtLocation.setText( (CharSequence)(state ? location : nYtxt));
        Intrinsics.checkExpressionValueIsNotNull(txtExp, "txtExp");
        txtExp.setText((CharSequence)(state ? exp : nYtxt));
        Intrinsics.checkExpressionValueIsNotNull(txtKill, "txtKill");
        txtKill.setText((CharSequence)(state ? kill : nYtxt));
        Intrinsics.checkExpressionValueIsNotNull(txtMoney, "txtMoney");
        txtMoney.setText((CharSequence)(state ? money : nYtxt));
        Intrinsics.checkExpressionValueIsNotNull(txtItem, "txtItem");
        txtItem.setText((CharSequence)(state ? item : nYtxt));
        ((ImageView)PlayableView.this.findCachedView(R.id.img_playable_game_thumbnail)).setImageBitmap(Utils.getBitmapFromBase64(thumbnail));
      }
    }));
  }

  /**
   * Text for the account name in account mode. It is the user name for google, apple and facebook,
   * a masked login name for np (optionally prefixed with a bracketed game provider), and an empty
   * string for a null or unknown code.
   */
  private final String accountDisplayName(CardViewData data) {
      String providerCode = data.getProviderCode();
      String name;
      if (providerCode != null) {
          String gameProvider;
          // Unlike providerIconRes, each case here ends in break, so a hash match with a different
          // string leaves the switch and returns the empty string.
          switch(providerCode.hashCode()) {
              case -1240244679:
                  if (providerCode.equals("google")) {
                      name = data.getClientUserName();
                      Intrinsics.checkExpressionValueIsNotNull(name, "item.clientUserName");
                      return name;
                  }
                  break;
              case 3522:
                  if (providerCode.equals("np")) {
                      // A null or empty provider gives just the masked name. Otherwise the
                      // provider goes in front, so provider P yields "[P] " followed by the masked
                      // login name.
                      gameProvider = AccountData.getPlayncGameProvider(this.getContext(), data.getClientLoginName());
                      if (gameProvider == null) {
                          name = AccountData.getMaskedPlayncName(data.getClientLoginName());
                          Intrinsics.checkExpressionValueIsNotNull(name, "AccountData.getMaskedPla\u2026ame(item.clientLoginName)");
                          return name;
                      }

                      if (gameProvider.length() == 0) {
                          name = AccountData.getMaskedPlayncName(data.getClientLoginName());
                          Intrinsics.checkExpressionValueIsNotNull(name, "AccountData.getMaskedPla\u2026ame(item.clientLoginName)");
                          return name;
                      }

                      name = "[" + gameProvider + "] " + AccountData.getMaskedPlayncName(data.getClientLoginName());
                      return name;
                  }
                  break;
              case 93029210:
                  if (providerCode.equals("apple")) {
                      name = data.getClientUserName();
                      Intrinsics.checkExpressionValueIsNotNull(name, "item.clientUserName");
                      return name;
                  }
                  break;
              case 497130182:
                  if (providerCode.equals("facebook")) {
                      name = data.getClientUserName();
                      Intrinsics.checkExpressionValueIsNotNull(name, "item.clientUserName");
                      return name;
                  }
          }
      }

      name = "";
      return name;
  }

  /**
   * Overrides the XML layout params in code: a fixed-width panel, a fixed-height card, and an
   * account strip below the card that shares its left and right margins.
   */
  private final void layoutViews() {
    LinearLayout container = (LinearLayout) this.findCachedView(R.id.container);
    Intrinsics.checkExpressionValueIsNotNull(container, "container");
    // -1 is MATCH_PARENT, so the panel is 208 dp wide and fills the height; gravity 80 is
    // Gravity.BOTTOM, which pins it to the bottom of this frame.
    FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(this.panelWidth, -1);
    containerParams.gravity = 80;
    container.setLayoutParams((LayoutParams)containerParams);
    ClickableFrameLayout gameView = (ClickableFrameLayout) this.findCachedView(R.id.view_playable_game);
    Intrinsics.checkExpressionValueIsNotNull(gameView, "view_playable_game");
    LinearLayout.LayoutParams gameParams = new LinearLayout.LayoutParams(-1, this.cardHeight);
    // The left margin is 16 dp for position 0 and 8 dp for all others. The top and right margins
    // are 8 dp and the bottom is 2 dp, so the account strip sits 2 dp under the card.
    gameParams.setMargins(this.position == 0 ? this.largePadding : this.smallPadding, this.smallPadding, this.smallPadding, this.tinyPadding);
    gameView.setLayoutParams((ViewGroup.LayoutParams)gameParams);
    LinearLayout accountLayout = (LinearLayout) this.findCachedView(R.id.layout_playable_account);
    Intrinsics.checkExpressionValueIsNotNull(accountLayout, "layout_playable_account");
    LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(-1, this.accountHeight);
    // Uses the same left and right margins as the card so the two line up, with no top margin and
    // an 8 dp bottom margin.
    accountParams.setMargins(this.position == 0 ? this.largePadding : this.smallPadding, 0, this.smallPadding, this.smallPadding);
    accountLayout.setLayoutParams((ViewGroup.LayoutParams)accountParams);
  }

  /**
   * Calls findViewById only on the first request for an id and returns the stored view afterwards.
   * A null result is stored too but reads back as null, so a missing id is searched again on every
   * call.
   */
  public View findCachedView(int id) {
      View view;

      if (this._$_findViewCache == null) {
          this._$_findViewCache = new HashMap();
      }

      view = (View)this._$_findViewCache.get(id);
      if (view == null) {
          view = this.findViewById(id);
          this._$_findViewCache.put(id, view);
      }

      return view;
  }

  static {
    String simpleName = PlayableView.class.getSimpleName();
    Intrinsics.checkExpressionValueIsNotNull(simpleName, "PlayableView::class.java.simpleName");
    TAG = simpleName;
  }

  /**
   * Ends the repeating refresh started by bind; the owner has to call it, since nothing else shown
   * here stops the timer.
   */
  public final void stopCountdown() {
    this.countdown.stop();
  }

  /**
   * Fills the card from item and wires onClick to the card area. It picks one of two modes and
   * then starts the refresh timer, whichever mode was chosen.
   */
  public final void bind(@NotNull final CardViewData item, @NotNull Function0<Unit> onClick) {
    Intrinsics.checkParameterIsNotNull(item, "item");
    Intrinsics.checkParameterIsNotNull(onClick, "onClick");
    TextView textView;
    ImageView imageView;
    TableLayout table;
    TableRow row;
    // Character mode needs both names non-empty. TextUtils.isEmpty treats null as empty, so a
    // missing server name on its own switches the card to account mode.
    if (!TextUtils.isEmpty((CharSequence) item.getCharacterName()) && !TextUtils.isEmpty((CharSequence) item.getServerName())) {
      textView = (TextView) this.findCachedView(R.id.txt_playable_character_name);
      Intrinsics.checkExpressionValueIsNotNull(textView, "txt_playable_character_name");
      textView.setVisibility(VISIBLE);
      textView = (TextView) this.findCachedView(R.id.txt_playable_server_name);
      Intrinsics.checkExpressionValueIsNotNull(textView, "txt_playable_server_name");
      textView.setVisibility(VISIBLE);
      textView = (TextView) this.findCachedView(R.id.txt_playable_account_name);
      Intrinsics.checkExpressionValueIsNotNull(textView, "txt_playable_account_name");
      textView.setVisibility(GONE);
      imageView = (ImageView) this.findCachedView(R.id.img_playable_account_name);
      Intrinsics.checkExpressionValueIsNotNull(imageView, "img_playable_account_name");
      imageView.setVisibility(GONE);
      table = (TableLayout) this.findCachedView(R.id.table_playable_character_info);
      Intrinsics.checkExpressionValueIsNotNull(table, "table_playable_character_info");
      table.setVisibility(VISIBLE);

      // 게임마다 보여주는 캐릭터 정보 행이 다르다
      String gameCode = item.getGameCode();
      // A null game code is mapped to the empty string because switching on a null String throws;
      // the empty string falls to default.
      switch (gameCode != null ? gameCode : "") {
          // Every case sets all five rows, so the result does not depend on earlier row state.
          // lin2 shows exp, money and item; bnsr shows location, exp and money; any other code
          // shows exp, kill and money.
          case "lin2":
          case "lin2test":
              row = (TableRow) this.findCachedView(R.id.layout_playable_character_location);
              Intrinsics.checkExpressionValueIsNotNull(row, "layout_playable_character_location");
              row.setVisibility(GONE);
              row = (TableRow) this.findCachedView(R.id.layout_playable_character_exp);
              Intrinsics.checkExpressionValueIsNotNull(row, "layout_playable_character_exp");
              row.setVisibility(VISIBLE);
              row = (TableRow) this.findCachedView(R.id.layout_playable_character_kill);
              Intrinsics.checkExpressionValueIsNotNull(row, "layout_playable_character_kill");
              row.setVisibility(GONE);
              row = (TableRow) this.findCachedView(R.id.layout_playable_character_money);
              Intrinsics.checkExpressionValueIsNotNull(row, "layout_playable_character_money");
              row.setVisibility(VISIBLE);
              row = (TableRow) this.findCachedView(R.id.layout_playable_character_item);
              Intrinsics.checkExpressionValueIsNotNull(row, "layout_playable_character_item");
              row.setVisibility(VISIBLE);
              break;
          case "bnsr":
          case "bnsrtest":
              row = (TableRow) this.findCachedView(R.id.layout_playable_character_location);
              Intrinsics.checkExpressionValueIsNotNull(row, "layout_playable_character_location");
              row.setVisibility(VISIBLE);
              row = (TableRow) this.findCachedView(R.id.layout_playable_character_exp);
              Intrinsics.checkExpressionValueIsNotNull(row, "layout_playable_character_exp");
              row.setVisibility(VISIBLE);
              row = (TableRow) this.findCachedView(R.id.layout_playable_character_kill);
              Intrinsics.checkExpressionValueIsNotNull(row, "layout_playable_character_kill");
              row.setVisibility(GONE);
              row = (TableRow) this.findCachedView(R.id.layout_playable_character_money);
              Intrinsics.checkExpressionValueIsNotNull(row, "layout_playable_character_money");
              row.setVisibility(VISIBLE);
              row = (TableRow) this.findCachedView(R.id.layout_playable_character_item);
              Intrinsics.checkExpressionValueIsNotNull(row, "layout_playable_character_item");
              row.setVisibility(GONE);
              break;
          default:
              row = (TableRow) this.findCachedView(R.id.layout_playable_character_location);
              Intrinsics.checkExpressionValueIsNotNull(row, "layout_playable_character_location");
              row.setVisibility(GONE);
              row = (TableRow) this.findCachedView(R.id.layout_playable_character_exp);
              Intrinsics.checkExpressionValueIsNotNull(row, "layout_playable_character_exp");
              row.setVisibility(VISIBLE);
              row = (TableRow) this.findCachedView(R.id.layout_playable_character_kill);
              Intrinsics.checkExpressionValueIsNotNull(row, "layout_playable_character_kill");
              row.setVisibility(VISIBLE);
              row = (TableRow) this.findCachedView(R.id.layout_playable_character_money);
              Intrinsics.checkExpressionValueIsNotNull(row, "layout_playable_character_money");
              row.setVisibility(VISIBLE);
              row = (TableRow) this.findCachedView(R.id.layout_playable_character_item);
              Intrinsics.checkExpressionValueIsNotNull(row, "layout_playable_character_item");
              row.setVisibility(GONE);
              break;
      }

      // The server and character names are set only in character mode; account mode hides these
      // views without changing their text.
      textView = (TextView) this.findCachedView(R.id.txt_playable_server_name);
      Intrinsics.checkExpressionValueIsNotNull(textView, "txt_playable_server_name");
      textView.setText((CharSequence) item.getServerName());
      textView = (TextView) this.findCachedView(R.id.txt_playable_character_name);
      Intrinsics.checkExpressionValueIsNotNull(textView, "txt_playable_character_name");
      textView.setText((CharSequence) item.getCharacterName());

    } else {
      // Account mode hides the character views, the thumbnail and the table, and shows the account
      // name and provider icon instead.
      textView = (TextView) this.findCachedView(R.id.txt_playable_character_name);
      Intrinsics.checkExpressionValueIsNotNull(textView, "txt_playable_character_name");
      textView.setVisibility(GONE);
      textView = (TextView) this.findCachedView(R.id.txt_playable_server_name);
      Intrinsics.checkExpressionValueIsNotNull(textView, "txt_playable_server_name");
      textView.setVisibility(GONE);
      textView = (TextView) this.findCachedView(R.id.txt_playable_account_name);
      Intrinsics.checkExpressionValueIsNotNull(textView, "txt_playable_account_name");
      textView.setVisibility(VISIBLE);
      imageView = (ImageView) this.findCachedView(R.id.img_playable_account_name);
      Intrinsics.checkExpressionValueIsNotNull(imageView, "img_playable_account_name");
      imageView.setVisibility(VISIBLE);
      imageView = (ImageView) this.findCachedView(R.id.img_playable_game_thumbnail);
      Intrinsics.checkExpressionValueIsNotNull(imageView, "img_playable_game_thumbnail");
      imageView.setVisibility(GONE);
      table = (TableLayout) this.findCachedView(R.id.table_playable_character_info);
      Intrinsics.checkExpressionValueIsNotNull(table, "table_playable_character_info");
      table.setVisibility(GONE);
      textView = (TextView) this.findCachedView(R.id.txt_playable_account_name);
      Intrinsics.checkExpressionValueIsNotNull(textView, "txt_playable_account_name");
      textView.setText((CharSequence) this.accountDisplayName(item));
      ((ImageView) this.findCachedView(R.id.img_playable_account_name)).setImageResource(this.providerIconRes(item));
    }

    // Passes Long.MAX_VALUE as the total and 10000 as the second argument. Each onTick with time
    // remaining requests character info again, and stopCountdown is the stop shown here.
    this.countdown.start(9223372036854775807L, 10000L, (CountdownTimer.CountdownListener)(new CountdownTimer.CountdownListener() {
      public void onTick(long millisUntilFinished) {
        // A tick reporting zero or less remaining makes no request.
        if(millisUntilFinished > 0L){
          String roomId = item.getRoomId();
          // getRoomId must not be null here, or this Kotlin check throws inside the tick.
          Intrinsics.checkExpressionValueIsNotNull(roomId, "item.roomId");
          PlayableView.this.loadCharacterInfo(roomId);
        }
      }

      public void onFinish() {
      }
    }));
    ((ClickableFrameLayout)this.findCachedView(R.id.view_playable_game)).setOnClickListener((OnClickListener)(new PlayableViewClickListener(onClick)));
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
