/*
 * Turns the reply to a character-info request into what the account-info dialog shows. The dialog
 * builds one instance with its context, five text views, thumbnail image and refresh button.
 * RoomInfoRequest passes that same instance to YetiClient.getCharacterInfo on every request, so
 * each reply overwrites the same views. A message fills the text views with the reply's fields, or
 * with a single "not yet" string when State is not 0. An error only cancels the refresh button's
 * animation.
 */
package com.sybenex.mplayer.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.mplayer.common.utils.Utils;
import com.sybenex.yetisdk.ErrorData2;
import com.sybenex.yetisdk.MessageListener;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class CharacterInfoCallback implements MessageListener {
    final Context context;
    final TextView txtLocation;
    final TextView txtExp;
    final TextView txtKill;
    final TextView txtMoney;
    final TextView txtItem;
    final ImageView imgThumbnail;
    final View btnRefresh;

    CharacterInfoCallback(Context context, TextView txtLocation, TextView txtExp, TextView txtKill, TextView txtMoney, TextView txtItem, ImageView imgThumbnail, View btnRefresh) {
        this.context = context;
        this.txtLocation = txtLocation;
        this.txtExp = txtExp;
        this.txtKill = txtKill;
        this.txtMoney = txtMoney;
        this.txtItem = txtItem;
        this.imgThumbnail = imgThumbnail;
        this.btnRefresh = btnRefresh;
    }

    /**
     * On failure the shown values stay as they were; the only effect is cancelling an animation
     * attached to the refresh button, if there is one.
     */
    @Override
    public void handleEvent(@NotNull ErrorData2 error) {
        Intrinsics.checkNotNullParameter(error, "error");
        View refreshButton = this.btnRefresh;
        Intrinsics.checkNotNullExpressionValue(refreshButton, "btnRefresh");
        Animation animation = refreshButton.getAnimation();
        if (animation != null) {
            animation.cancel();
        }

    }

    @Override
    public void handleMessage(@NotNull JSONObject result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // The full JSON reply is logged under the dialog's TAG before any field is read.
        LogUtils.d(GateGamePortAccountInfoDialog.getTAG(), "YetiClient.getCharacterInfo result : " + result);
        // State 0 means the data is available. optInt returns 0 when the key is missing or not
        // numeric, so a reply without State is also treated as available. Example: State 2 gives
        // isAvailable 0, and every text view shows noInfo.
        int isAvailable = result.optInt("State") == 0 ? 1 : 0;
        // optString gives an empty string for an absent key, so an available reply without
        // Location leaves that view showing nothing rather than noInfo.
        String location = result.optString("Location");
        String exp = result.optString("Exp");
        String item = result.optString("Item");
        String money = result.optString("Money");
        String kill = result.optString("Kill");
        String thumbnail = result.optString("Thumbnail");
        String noInfo = this.context.getString(R.string.card_info_not_yet);
        Intrinsics.checkNotNullExpressionValue(noInfo, "context.getString(R.string.card_info_not_yet)");
        TextView textView = this.txtLocation;
        Intrinsics.checkNotNullExpressionValue(textView, "txtLocation");
        String text = isAvailable != 0 ? location : noInfo;
        textView.setText((CharSequence) text);
        textView = this.txtExp;
        Intrinsics.checkNotNullExpressionValue(textView, "txtExp");
        text = isAvailable != 0 ? exp : noInfo;
        textView.setText((CharSequence) text);
        textView = this.txtKill;
        Intrinsics.checkNotNullExpressionValue(textView, "txtKill");
        text = isAvailable != 0 ? kill : noInfo;
        textView.setText((CharSequence) text);
        textView = this.txtMoney;
        Intrinsics.checkNotNullExpressionValue(textView, "txtMoney");
        text = isAvailable != 0 ? money : noInfo;
        textView.setText((CharSequence) text);
        textView = this.txtItem;
        Intrinsics.checkNotNullExpressionValue(textView, "txtItem");
        text = isAvailable != 0 ? item : noInfo;
        textView.setText((CharSequence) text);
        // The thumbnail is replaced on every reply, whatever State is, from the Base64 text in
        // Thumbnail.
        this.imgThumbnail.setImageBitmap(Utils.getBitmapFromBase64(thumbnail));
    }
}
