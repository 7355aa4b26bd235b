/*
 * Handles a tap on a device row's delete control. It shows a dialog naming the device by its alias
 * and, on the positive button, asks for a security code for the device's two ids. A spinner covers
 * the request when the adapter's context is a BaseActivity, and both outcomes hide it before
 * showing their next dialog. All state is the row's DeviceData and the adapter; the context is
 * read again through DeviceManageAdapter.getContext at every use.
 */
package com.sybenex.mplayer.ui.gate;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;

import com.github.b1uec0in.josaformatter.KoreanUtils;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.ErrorCodes;
import com.sybenex.mplayer.model.DeviceData;
import com.sybenex.mplayer.ui.activity.BaseActivity;
import com.sybenex.mplayer.ui.dialog.CommonAlertDialog;
import com.sybenex.mplayer.ui.dialog.CommonErrorDialog;
import com.sybenex.yetisdk.ErrorData2;
import com.sybenex.yetisdk.MessageListener;
import com.sybenex.yetisdk.YetiClient;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Deletion runs in three steps: this alert, then a YetiClient.getSecurityCodeForUser request, then
 * the adapter's confirmation dialog, which removes the item.
 */
final class AgentDeleteClickListener implements View.OnClickListener {

    /**
     * The row this listener was made for; its alias fills the message and its two ids go to the
     * request.
     */
    private final DeviceData item;
    private final DeviceManageAdapter adapter;

    AgentDeleteClickListener(DeviceData deviceData, DeviceManageAdapter deviceManageAdapter) {
        this.item = deviceData;
        this.adapter = deviceManageAdapter;
    }

    @Override
    public final void onClick(View view) {
        CommonAlertDialog dialog = new CommonAlertDialog(DeviceManageAdapter.getContext(this.adapter));

        String guide = DeviceManageAdapter.getContext(this.adapter).getString(R.string.word_guide);
        dialog.setTitleText(guide);
        // KoreanUtils.format puts the alias into the resource string's format.
        String msg = KoreanUtils.format(DeviceManageAdapter.getContext(this.adapter).getString(R.string.agent_device_manage_delete_item), this.item.getDeviceAlias());
        SpannableString strSpannable = new SpannableString(msg);
        // The bold span covers the first alias-length characters, so it marks the alias only when
        // the formatted text starts with it.
        strSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, this.item.getDeviceAlias().length(), 0);

        dialog.setContent(strSpannable);
        String delete = DeviceManageAdapter.getContext(this.adapter).getResources().getString(R.string.word_delete);
        // This replaces the word_guide title set above, so the dialog shows word_delete as its
        // title.
        dialog.setTitleText(delete);
        String wordDelete = DeviceManageAdapter.getContext(this.adapter).getString(R.string.word_delete);
        // The same word_delete string also labels the positive button.
        dialog.setPositiveText(wordDelete);
        String cancel = DeviceManageAdapter.getContext(this.adapter).getString(R.string.word_cancel);
        dialog.setNegativeText(cancel);

        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // A progress spinner is shown only when the context is a BaseActivity. Mask 3
                // applies both defaults, showProgress true and cancelable false, so the two null
                // arguments are ignored.
                if (DeviceManageAdapter.getContext(adapter) instanceof BaseActivity) {
                    BaseActivity.showProgressWithCancelable$default(
                            (BaseActivity) DeviceManageAdapter.getContext(adapter),
                            null,
                            null,
                            3,
                            null);
                }

                // Only the positive button starts the request, so cancelling makes no network
                // call.
                YetiClient.getSecurityCodeForUser(item.getDeviceId(), item.getAppDeviceId(), new MessageListener() {
                    @Override
                    public void handleEvent(@NotNull ErrorData2 error) {
                        if (DeviceManageAdapter.getContext(adapter) instanceof BaseActivity) {
                            ((BaseActivity) DeviceManageAdapter.getContext(adapter)).hideProgress();
                        }
                        // Errors are reported under the delete-device domain, and the item stays
                        // in the list.
                        CommonErrorDialog.Companion.showYetiErrorDialog(DeviceManageAdapter.getContext(adapter),
                                ErrorCodes.getDeleteDeviceErrorDomain(), error);
                    }

                    // The result's contents are not read; any reply counts as success.
                    @Override
                    public void handleMessage(@NotNull JSONObject result) {
                        // The spinner is hidden before the confirmation dialog opens.
                        if (DeviceManageAdapter.getContext(adapter) instanceof BaseActivity) {
                            ((BaseActivity) DeviceManageAdapter.getContext(adapter)).hideProgress();
                        }
                        // The item is removed only if the user confirms this next dialog.
                        DeviceManageAdapter.showDeleteConfirmFor(adapter, item);
                    }
                });
            }
        });

        // Nothing else runs until the user answers this dialog.
        dialog.show();
    }
}
