/*
 * Builds fixed sets of on-screen key buttons for each supported game and computes each button's
 * position from a parent view's size. The constructor creates all five arrays at once, and every
 * KeyButton fixes its coordinates from its tag when it is constructed, using whatever width and
 * height parentView reports at that moment; nothing recomputes them later, so a parent of zero
 * size yields positions computed from zero. getButtonsForGame then returns the array for a game
 * code, giving live and test codes the same array and anything else a single ESC button. Each
 * button carries a tag, a label and a key code string.
 */
package com.sybenex.mplayer.common;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.view.View;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.Utils;
import com.sybenex.mplayer.model.CoordinateData;

import org.jetbrains.annotations.NotNull;

public final class KeyButtonLayout {
   @NotNull
   private final Context context;
   /**
    * Each array is built once in the constructor and handed out as-is by getButtonsForGame, so all
    * callers see the same KeyButton objects.
    */
   private KeyButtonLayout.KeyButton[] lin2Buttons;
   private KeyButtonLayout.KeyButton[] bnsButtons;
   private KeyButtonLayout.KeyButton[] tlButtons;
   private KeyButtonLayout.KeyButton[] linButtons;
   private KeyButtonLayout.KeyButton[] defaultButtons;
   public static final KeyButtonLayout.Marker Companion = new KeyButtonLayout.Marker((DefaultConstructorMarker)null);

   @NotNull
   public final KeyButtonLayout.KeyButton[] getButtonsForGame(@NotNull String gameCode) {
      KeyButtonLayout.KeyButton[] buttons;
      // Java string-switch form: the hash picks a candidate case and equals confirms it, since
      // different strings can share a hash; a failed equals drops through to the default.
      switch(gameCode.hashCode()) {
      case 107153:
         if (gameCode.equals("lin")) {
            buttons = this.linButtons;
            return buttons;
         }
         break;
      case 3321793:
         if (gameCode.equals("lin2")) {
            buttons = this.lin2Buttons;
            return buttons;
         }
         break;
      case 3028907:
         if (gameCode.equals("bnsr")) {
            buttons = this.bnsButtons;
            return buttons;
         }
         break;
      case 3704:
         if (gameCode.equals("tl")) {
            buttons = this.tlButtons;
            return buttons;
         }
         break;
      case 177354403:
         if (gameCode.equals("lintest")) {
            buttons = this.linButtons;
            return buttons;
         }
         break;
      case 1142500307:
         if (gameCode.equals("lin2test")) {
            buttons = this.lin2Buttons;
            return buttons;
         }
         break;
      case 1239068349:
         if (gameCode.equals("bnsrtest")) {
            buttons = this.bnsButtons;
            return buttons;
         }
      }

      // Reached for any unlisted or differently cased code, e.g. "aion" or "LIN", which get the
      // single ESC button.
      buttons = this.defaultButtons;
      return buttons;
   }

   public KeyButtonLayout(@NotNull Context context, @NotNull View parentView) {
      super();
      this.context = context;
      // The default ESC reuses tag_tl_esc, so it is placed exactly where the tl ESC button sits.
      this.defaultButtons = new KeyButtonLayout.KeyButton[]{new KeyButtonLayout.KeyButton(this.context, "tag_tl_esc", "ESC", "esc", parentView)};
      // Lin's layout: quit, key 0, key 1, pvp and pss fill a top row of five slots one step apart
      // around the centre, while character, skill and inventory stack on the right edge around
      // mid-height.
      this.linButtons = new KeyButtonLayout.KeyButton[]{(KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_lin_pss", "PSS", "alt_w", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_lin_quit", this.context.getResources().getString(R.string.word_game_quit), "ctrl_q", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_lin_pvp", this.context.getResources().getString(R.string.word_revenge), "ctrl_g", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_lin_character", this.context.getResources().getString(R.string.word_character_info), "ctrl_a", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_lin_skill", this.context.getResources().getString(R.string.word_skill), "ctrl_s", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_lin_inventory", this.context.getResources().getString(R.string.word_inventory), "tab", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_lin_key_0", "0", "0", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_lin_key_1", "1", "1", parentView))};
      // ESC is offset in from the lower right, and Alt+M, Alt+T, Alt+V take the left, centre and
      // right slots of a three-slot top row, in that screen order rather than array order.
      this.lin2Buttons = new KeyButtonLayout.KeyButton[]{(KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_lin2_esc", "ESC", "esc", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_lin2_alt_m", "Alt+M", "alt_m", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_lin2_alt_v", "Alt+V", "alt_v", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_lin2_alt_t", "Alt+T", "alt_t", parentView))};
      this.tlButtons = new KeyButtonLayout.KeyButton[]{(KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_tl_esc", "ESC", "esc", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_tl_enter", "Enter", "enter", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_tl_space", "Space", "spacebar", parentView))};
      // BnS labels are fixed literals rather than string resources, and most key codes are numeric
      // strings rather than the key names the other games use.
      this.bnsButtons = new KeyButtonLayout.KeyButton[]{(KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_f", "F", "f", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_bns_esc", "ESC", "260", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_bns_auto", "자동사냥\n시작/중지", "256", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_bns_auto_setting", "자동사냥\n설정", "257", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_bns_inventory", "소지품", "258", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_bns_map", "지도", "259", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_bns_jump", "점프", "261", parentView)), (KeyButtonLayout.KeyButton)(new KeyButtonLayout.KeyButton(this.context, "tag_bns_gyunggong", "경공", "262", parentView))};
   }

   public static final class Marker {
      private Marker() {
      }

      public Marker(DefaultConstructorMarker marker) {
         this();
      }
   }

   public static final class KeyButton {
      @NotNull
      private final CoordinateData coordinates;
      @NotNull
      private final String tag;
      @NotNull
      private final String displayName;
      @NotNull
      private final String keyCode;
      @NotNull
      private final Context context;

      public KeyButton(@NotNull Context context, @NotNull String tag, @NotNull String displayName, @NotNull String keyCode, @NotNull View parentView) {
         super();
         this.context = context;
         this.tag = tag;
         this.displayName = displayName;
         this.keyCode = keyCode;
         // Sizes come from dp2px at 44, 24 and 20; the examples below assume it returns 88, 48 and
         // 40, giving step 136, and a parent 1000 wide.
         float buttonSize = (float)Utils.dp2px(context, 44);
         float gap = (float)Utils.dp2px(context, 24);
         float margin = (float)Utils.dp2px(context, 20);
         // distance from one button's start to the next one's
         float step = gap + buttonSize;
         CoordinateData position;
         // Each tag picks a position from the parent's current width w and height h; getWidth()/2
         // and getHeight()/2 are int divisions, so an odd 1001 halves to 500 before any float
         // math.
         switch(this.tag) {
         // TL buttons share one row three button heights above the bottom, offset from the right
         // by 1, 2.5 and 5 button widths: x = 912, 780 and 560.
         case "tag_tl_esc":
            position = new CoordinateData(parentView.getWidth() - buttonSize, parentView.getHeight() - buttonSize * 3);
            break;
         case "tag_tl_enter":
            position = new CoordinateData(parentView.getWidth() - 2.5F * buttonSize, parentView.getHeight() - buttonSize * 3);
            break;
         case "tag_tl_space":
            position = new CoordinateData(parentView.getWidth() - 5 * buttonSize, parentView.getHeight() - buttonSize * 3);
            break;
         // Slot -2 of the top row: 500 - 272 - 44 = 184; key 0, key 1, pvp and pss follow at 320,
         // 456, 592 and 728, each 136 apart.
         case "tag_lin_quit":
            position = new CoordinateData(parentView.getWidth() / 2 - step * 2 - buttonSize / 2, margin);
            break;
         case "tag_lin_pvp":
            position = new CoordinateData(parentView.getWidth() / 2 + step - buttonSize / 2, margin);
            break;
         case "tag_lin_pss":
            position = new CoordinateData(parentView.getWidth() / 2 + step * 2 - buttonSize / 2, margin);
            break;
         // Inventory and auto-setting straddle the centre with one gap between them: 500 - 24 - 88
         // = 388 and 500 + 24 = 524; map and auto extend that row by one step each side, to 252
         // and 660.
         case "tag_bns_inventory":
            position = new CoordinateData(parentView.getWidth() / 2 - gap / 2 - buttonSize, margin);
            break;
         case "tag_bns_auto_setting":
            position = new CoordinateData(parentView.getWidth() / 2 + gap / 2, margin);
            break;
         // alt_m, alt_t and alt_v land at 320, 456 and 592, the same slots lin's key 0, key 1 and
         // pvp use.
         case "tag_lin2_alt_m":
            position = new CoordinateData(parentView.getWidth() / 2 - step - buttonSize / 2, margin);
            break;
         case "tag_lin2_alt_t":
            position = new CoordinateData(parentView.getWidth() / 2 - buttonSize / 2, margin);
            break;
         case "tag_lin2_alt_v":
            position = new CoordinateData(parentView.getWidth() / 2 + step - buttonSize / 2, margin);
            break;
         // Gyunggong and jump sit on the right edge at x = 1000 - 40 - 88 = 872, straddling the
         // vertical centre with one gap between them.
         case "tag_bns_gyunggong":
            position = new CoordinateData(parentView.getWidth() - margin - buttonSize, parentView.getHeight() / 2 - gap / 2 - buttonSize);
            break;
         case "tag_lin_key_0":
            position = new CoordinateData(parentView.getWidth() / 2 - step - buttonSize / 2, margin);
            break;
         case "tag_lin_key_1":
            position = new CoordinateData(parentView.getWidth() / 2 - buttonSize / 2, margin);
            break;
         // Offset from the lower right by dp2px(210) and dp2px(190) plus one button size,
         // independent of the other buttons.
         case "tag_lin2_esc":
            position = new CoordinateData(parentView.getWidth() - Utils.dp2px(context, 210) - buttonSize,
                  parentView.getHeight() - Utils.dp2px(context, 190) - buttonSize);
            break;
         case "tag_bns_map":
            position = new CoordinateData(parentView.getWidth() / 2 - gap / 2 - buttonSize - step, margin);
            break;
         case "tag_bns_jump":
            position = new CoordinateData(parentView.getWidth() - margin - buttonSize, parentView.getHeight() / 2 + gap / 2);
            break;
         case "tag_bns_auto":
            position = new CoordinateData(parentView.getWidth() / 2 + gap / 2 + step, margin);
            break;
         case "tag_bns_esc":
            position = new CoordinateData(margin, margin);
            break;
         // F continues the bns top-row spacing two steps right of auto-setting, x = 524 + 272 =
         // 796, but is placed two button heights above the bottom.
         case "tag_f":
            position = new CoordinateData(parentView.getWidth() / 2 + gap / 2 + step * 2, parentView.getHeight() - buttonSize * 2);
            break;
         // Skill is centred vertically on the right edge; character and inventory sit one step
         // above and below it.
         case "tag_lin_skill":
            position = new CoordinateData(parentView.getWidth() - margin - buttonSize, parentView.getHeight() / 2 - buttonSize / 2);
            break;
         case "tag_lin_character":
            position = new CoordinateData(parentView.getWidth() - margin - buttonSize, parentView.getHeight() / 2 - step - buttonSize / 2);
            break;
         case "tag_lin_inventory":
            position = new CoordinateData(parentView.getWidth() - margin - buttonSize, parentView.getHeight() / 2 + step - buttonSize / 2);
            break;
         // Unlisted tags end up at (0, 0) rather than failing.
         default:
            position = new CoordinateData(0.0F, 0.0F);
            break;
         }

         this.coordinates = position;
      }

      @NotNull
      public final CoordinateData getCoordinates() {
         return this.coordinates;
      }

      @NotNull
      public final String getTag() {
         return this.tag;
      }

      @NotNull
      public final String getDisplayName() {
         return this.displayName;
      }

      @NotNull
      public final String getKeyCode() {
         return this.keyCode;
      }
   }
}
