/*
 * Receives the server result of a delete request started by DeleteClickListener. On success it
 * shows a confirm dialog whose message names the device in bold, and the row is removed only when
 * the user presses the positive button. On failure it reports straight to the adapter's delete
 * callback and leaves the list as it is.
 */
package com.sybenex.mplayer.ui.gate;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.github.b1uec0in.josaformatter.KoreanUtils;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.model.ErrorData;
import com.sybenex.mplayer.network.AuthApis;
import com.sybenex.mplayer.ui.dialog.ConfirmDialog;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class DeleteResponseCallback implements AuthApis.ApiCallback {
    final DeleteClickListener clickListener;

    DeleteResponseCallback(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(@Nullable JSONObject result) {
        // KoreanUtils.format puts the device alias into the localized message template.
        String content = KoreanUtils.format(
                DeviceListAdapter.getContext(clickListener.adapter).getString(R.string.device_manage_deleted),
                clickListener.device.getDeviceAlias()
        );
        SpannableString spannableString = new SpannableString(content);
        // The bold span covers the first alias-length characters of the message; for example, the
        // alias "TV" bolds characters 0 to 2. It lands on the alias only when the formatted
        // message begins with it.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, clickListener.device.getDeviceAlias().length(), 0);

        ConfirmDialog dialog = new ConfirmDialog(DeviceListAdapter.getContext(clickListener.adapter));
        dialog.setContent(spannableString);
        String buttonText = dialog.getContext().getString(R.string.word_confirm);
        dialog.setPositiveText(buttonText);

        dialog.setPositiveListener(new DeleteConfirmListener(dialog, this, spannableString));

        dialog.show();
    }

    @Override
    public void onFailure(@Nullable ErrorData error) {
        DeviceListAdapter.getDeleteCallback(clickListener.adapter).onDeviceDeleteFailed(clickListener.device);
    }
}
