/*
 * Shows the login-selection dialog. The provider names given to newInstance are filtered against a
 * fixed provider enum, deduplicated and sorted into enum order. Each one becomes a LoginItemView,
 * placed either in the plaync column (plaync, plus guest when plaync is present) or in a grid for
 * the rest, with column count and margins chosen from orientation and item count. Tapping an item
 * runs that provider's login flow, guarded by the ShowLoginStatus singleton's running flag, which
 * dismiss clears before notifying the OnCloseListener. The back key and the close button both mark
 * the dialog cancelled before dismissing, and a configuration change rebuilds the whole view from
 * the same list.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.LoginItemView;
import com.sybenex.mplayer.common.ProgressSpinnerDialog2;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class NcLoginDialogFragment extends DialogFragment {

    private static final String                 TAG                                 = NcLoginDialogFragment.class.getSimpleName();
    public static final String                  NC_DIALOG_FRAGMENT_KEY              = "nc_dialog_fragment_key";
    private static final String                 BUNDLE_KEY_LOGIN_TYPES              = "bundle_key_login_types";
    private static final String                 BUNDLE_KEY_CANCELABLE               = "bundle_key_cancelable";
    private static final String                 BUNDLE_KEY_HEANDLE_ABLE             = "bundle_key_heandle_able";
    private static final String                 BUNDLE_KEY_META                     = "bundle_key_meta";

    private final int                           ITEM_COLUMN_COUNT_FOR_PORT          = 1;                                                                                                                                        // 로그인 아이템 Width 열 개수(1개 또는 2개)
    private final int                           ITEM_COLUMN_COUNT_FOR_LAND          = 2;                                                                                                                                        // 로그인 아이템 Width 열 개수(1개 또는 2개)
    /**
     * Margins and heights are in dp; onCreate and setDisplayAuthProviders multiply them by the
     * display density and round, so at density 2.0 the 10 dp margin becomes 20 px and the 50 dp
     * plaync height becomes 100 px.
     */
    private final int                           ITEM_DEFAULT_MARGIN                 = 10;
    private final int                           ITEM_BOTTOM_MARGIN_FOR_PORT         = 10;
    private final int                           ITEM_HEIGHT_PLAYNC                  = 50;
    private final int                           ITEM_HEIGHT_3RDPARTY                = 40;

    /**
     * Providers to show, set in onCreate without duplicates and in enum declaration order; the
     * layout code relies on plaync sorting first and guest last.
     */
    private List<DisplayProviderType>           mDisplayList;
    private boolean                             mCancelable;
    /**
     * Set only by the back key and the close button, so isCancelled tells a user cancel apart from
     * any other dismiss.
     */
    private boolean                             mIsCancelled;
    private LinearLayout                        mPlayncLayout;
    private GridLayout                          m3rdPartyLayout;
    private TextView                            mOrText;
    /**
     * Both hold pixel values: the matching dp constant times density, rounded once in onCreate.
     */
    private int                                 mLeftSizeDp;
    private int                                 mBottomSizeDp;
    private OnCloseListener                     onCloseListener                     = null;

    private MetaData                            mMetaData;

    /**
     * Moves guest into the plaync column, gives guest the taller height, and is one of the two
     * conditions for showing the "or" text.
     */
    private boolean                             hasPlayncItem                       = false;
    /**
     * Per-container item counts, recomputed by each getSettingView call before margins are
     * applied; the margin methods read them as totals.
     */
    private int                                 countPlayncGroup                    = 0;
    private int                                 count3rdpartyGroup                  = 0;

    /**
     * providerName is the key matched against requested types and passed to NcAuthProvider.
     * displayName is compared against item names to pick containers and styles. displayStringId
     * names a string resource for the label and is null for plaync. Declaration order is the order
     * items appear in.
     */
    private enum DisplayProviderType {
        plaync("plaync", "plaync", null),
        google("google", "Google", "ncmop_login_select_display_google"),
        facebook("facebook", "Facebook", "ncmop_login_select_display_facebook"),
        appleid("appleid", "Apple", "ncmop_login_select_display_apple"),
        twitter("twitter", "Twitter", "ncmop_login_select_display_twitter"),
        line("line", "Line", "ncmop_login_select_display_line"),
        guest("guest", "Guest", "ncmop_login_select_display_guest"),
        ;
        /**
         * Filled once in the static block; contains and providerOf both use it, so a requested
         * type must equal providerName exactly, case included.
         */
        private static Map<String, DisplayProviderType> valuesMap                   = new HashMap<>();

        static {
            for (DisplayProviderType type : DisplayProviderType.values()) {
                valuesMap.put(type.providerName, type);
            }
        }

        private String                          providerName;
        private String                          displayName;
        private String                          displayStringId;

        DisplayProviderType(String providerName, String displayName, String displayStringId) {
            this.providerName = providerName;
            this.displayName = displayName;
            this.displayStringId = displayStringId;
        }

        private static boolean contains(String type) {
            return valuesMap.containsKey(type);
        }

        private static DisplayProviderType providerOf(String type) {
            return valuesMap.get(type);
        }
    }

    /**
     * Packs everything into the argument Bundle so it survives fragment re-creation; the list is
     * copied because putStringArrayList takes an ArrayList.
     */
    static NcLoginDialogFragment newInstance(List<String> loginTypes, boolean cancelable, boolean handleAble, MetaData metaData) {
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(BUNDLE_KEY_LOGIN_TYPES, new ArrayList<>(loginTypes));
        arguments.putBoolean(BUNDLE_KEY_CANCELABLE, cancelable);
        arguments.putBoolean(BUNDLE_KEY_HEANDLE_ABLE, handleAble);
        arguments.putSerializable(BUNDLE_KEY_META, metaData);

        NcLoginDialogFragment fragment = new NcLoginDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        mLeftSizeDp = Math.round(ITEM_DEFAULT_MARGIN * displayMetrics.density);
        mBottomSizeDp = Math.round(ITEM_BOTTOM_MARGIN_FOR_PORT * displayMetrics.density);

        if (getArguments() != null) {
            List<String> loginTypes = getArguments().getStringArrayList(BUNDLE_KEY_LOGIN_TYPES);
            boolean cancelable = getArguments().getBoolean(BUNDLE_KEY_CANCELABLE);
            boolean handleAble = getArguments().getBoolean(BUNDLE_KEY_HEANDLE_ABLE);
            MetaData metaData = (MetaData) getArguments().getSerializable(BUNDLE_KEY_META);
            // Returns before any state is set, leaving the flags and metadata at their defaults.
            if (loginTypes == null) {
                return;
            }
            mDisplayList = new ArrayList<>();
            // Unknown types are skipped. Example: ["google", "plaync", "google", "other"] gives
            // [google, plaync, google] here, then [plaync, google] after the dedupe and sort
            // below, with hasPlayncItem true.
            for (String type : loginTypes) {
                if (DisplayProviderType.contains(type)) {
                    mDisplayList.add(DisplayProviderType.providerOf(type));
                }
                if (DisplayProviderType.plaync.displayName.contains(type)) {
                    hasPlayncItem = true;
                }
            }
            mDisplayList = new ArrayList<>(new HashSet<>(mDisplayList));  // 리스트 아이템 중복 제거
            // The HashSet loses order; sorting by the enum's natural (declaration) order puts
            // plaync first and guest last.
            Collections.sort(mDisplayList);

            LogUtils.d(TAG, "DisplayList : %s", mDisplayList);
            mCancelable = cancelable;
            // The handle flag is kept on the process-wide ShowLoginStatus singleton, where
            // isHandle exposes it, not in this fragment.
            ShowLoginStatus.getInstance().isHandle = handleAble;
            mMetaData = metaData;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Built here after onCreate has filled mDisplayList and the pixel sizes; getSettingView
        // also assigns the container fields that onConfigurationChanged later clears.
        dialog.setContentView(getSettingView());

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        // Returning true consumes every key event. Only back acts:
                                        // it marks a cancel and dismisses even when the dialog was
                                        // created non-cancelable.
                                        switch (keyCode) {
                                            case KeyEvent.KEYCODE_BACK:
                                                mIsCancelled = true;
                                                NcLoginDialogFragment.this.dismiss();
                                                break;
                                        }
                                        return true;
                                    }
                                }
        );
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On screens the environment does not report as notched, hides the navigation and status
        // bars. The flags are OR'ed onto the current ones so existing bits stay set, and
        // IMMERSIVE_STICKY is added only from API 19, where it exists.
        if (!NcEnvironment.get().isNotchScreen()) {
            Dialog dialog = getDialog();
            if (dialog == null || dialog.getWindow() == null) {
                return;
            }
            View decorView = dialog.getWindow().getDecorView();

            int flags = dialog.getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;

            if (Build.VERSION.SDK_INT >= 19) { // Build.VERSION_CODES.KITKAT
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(flags);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        // A non-null dialog means onCreateDialog ran, so both container fields are set. The old
        // containers are emptied before a new view replaces them, and getSettingView recomputes
        // counts and margins for the new orientation.
        mPlayncLayout.removeAllViews();
        m3rdPartyLayout.removeAllViews();
        dialog.setContentView(getSettingView());
    }

    private View getSettingView() {
        // Inflates with the application context held by NcPlatformSdk and resolves every id by
        // name through ResourceUtils, so the layout and the ids must exist under these names.
        LayoutInflater inflater = LayoutInflater.from(NcPlatformSdk.getApplicationContext());
        View rootView = inflater.inflate(ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(), "ncmop_view_integrated_login_select"), null);

        mPlayncLayout = (LinearLayout) rootView.findViewById(
                ResourceUtils.getIdResId(
                        NcPlatformSdk.getApplicationContext(), "ncmop_login_plaync_layout_for_button"
                )
        );

        m3rdPartyLayout = (GridLayout) rootView.findViewById(
                ResourceUtils.getIdResId(
                        NcPlatformSdk.getApplicationContext(), "ncmop_login_3rdparty_layout_for_button"
                )
        );

        ImageButton closeButton = (ImageButton) rootView.findViewById(
                ResourceUtils.getIdResId(
                        NcPlatformSdk.getApplicationContext(), "ncmop_btn_close"
                )
        );

        mOrText = (TextView) rootView.findViewById(
                ResourceUtils.getIdResId(
                        NcPlatformSdk.getApplicationContext(), "ncmop_login_plaync_text_or"
                )
        );

        // Only a cancelable dialog shows the close button; the back key dismisses either way.
        if (mCancelable) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mIsCancelled = true;
                    NcLoginDialogFragment.this.dismiss();
                }
            });
        } else {
            closeButton.setVisibility(View.GONE);
        }

        // Must run after mOrText is looked up above, since it may hide that view.
        List<LoginItemView> loginItemList = setDisplayAuthProviders();

        // Reset because this runs again on every configuration change. An item counts toward the
        // plaync group if it is plaync, or if it is guest while hasPlayncItem is true; everything
        // else, including guest without plaync, is third-party.
        countPlayncGroup = 0;
        count3rdpartyGroup = 0;
        for (LoginItemView loginItem : loginItemList) {
            if (DisplayProviderType.plaync.displayName.equals(loginItem.getProviderName()) ||
                    (DisplayProviderType.guest.displayName.equals(loginItem.getProviderName()) && hasPlayncItem)) {
                countPlayncGroup++;
            } else {
                count3rdpartyGroup++;
            }
        }

        // Landscape with more than four items uses a two-column grid. Landscape with four or fewer
        // stacks the plaync column vertically and uses one column. Portrait always uses one
        // column. setItemRotation repeats this test to choose margins, so the two must change
        // together.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (countPlayncGroup + count3rdpartyGroup > 4) {
                m3rdPartyLayout.setColumnCount(ITEM_COLUMN_COUNT_FOR_LAND);
            } else {
                mPlayncLayout.setOrientation(LinearLayout.VERTICAL);
                m3rdPartyLayout.setColumnCount(ITEM_COLUMN_COUNT_FOR_PORT);
            }
        } else {
            m3rdPartyLayout.setColumnCount(ITEM_COLUMN_COUNT_FOR_PORT);
        }

        // i is the position in the whole sorted list, not within a container; the margin methods
        // adjust it themselves.
        for (int i = 0; i < loginItemList.size(); i++) {
            LoginItemView item = loginItemList.get(i);
            setItemRotation(item, i);
            if (DisplayProviderType.plaync.displayName.equals(item.getProviderName()) ||
                    (DisplayProviderType.guest.displayName.equals(item.getProviderName()) && hasPlayncItem)) {
                mPlayncLayout.addView(item);
            } else {
                m3rdPartyLayout.addView(item);
            }
        }

        return rootView;
    }

    /**
     * Creates one LoginItemView per provider in mDisplayList order, sizes and styles it by type,
     * and wires its click to onLoginEvent. It also hides the "or" text unless both plaync and a
     * third-party provider are present.
     */
    private List<LoginItemView> setDisplayAuthProviders() {
        List<LoginItemView> result = new ArrayList<>();

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();

        boolean has3rdPartyItem = false;

        for (int i = 0; i < mDisplayList.size(); i++) {

            final DisplayProviderType provider = mDisplayList.get(i);

            String providerName = provider.displayName;
            // Only providers with a string resource id get label text.
            String displayName = provider.displayStringId != null ? ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), provider.displayStringId) : null;

            // Heights start at 40 dp; plaync, and guest when plaync is present, use 50 dp. At
            // density 3.0 that is 120 px against 150 px.
            int itemHeight = Math.round(ITEM_HEIGHT_3RDPARTY * displayMetrics.density);
            LoginItemView.BackgroundColor backgroundColor = LoginItemView.BackgroundColor.White;
            boolean isBorder = true;

            if (DisplayProviderType.plaync.displayName.equals(provider.displayName)) {
                itemHeight = Math.round(ITEM_HEIGHT_PLAYNC * displayMetrics.density);
            }
            // Guest is gray and borderless in whichever container it lands.
            if (DisplayProviderType.guest.displayName.equals(provider.displayName)) {
                backgroundColor = LoginItemView.BackgroundColor.Gray;
                isBorder = false;
                if (hasPlayncItem) {
                    itemHeight = Math.round(ITEM_HEIGHT_PLAYNC * displayMetrics.density);
                }
            }
            // Together with the two checks below, every provider except plaync and guest sets
            // has3rdPartyItem.
            if (DisplayProviderType.facebook.displayName.equals(provider.displayName) ||
                    DisplayProviderType.line.displayName.equals(provider.displayName)) {
                has3rdPartyItem = true;
            }
            if (DisplayProviderType.line.displayName.equals(provider.displayName)) {
                providerName = providerName.toUpperCase();
                has3rdPartyItem = true;
            }
            if (DisplayProviderType.google.displayName.equals(provider.displayName) ||
                    DisplayProviderType.appleid.displayName.equals(provider.displayName) ||
                    DisplayProviderType.twitter.displayName.equals(provider.displayName)) {
                has3rdPartyItem = true;
            }

            LoginItemView loginItem = new LoginItemView(getActivity());
            loginItem.setUI(
                    providerName,
                    backgroundColor,
                    itemHeight,
                    displayName,
                    isBorder
            );
            // The listener goes on the item's inner layout; provider is final, so each listener
            // captures its own iteration's value.
            loginItem.getLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLoginEvent(provider);
                }
            });

            result.add(loginItem);
        }

        // A list with only plaync items, or only third-party items, shows no separator text.
        if (!(hasPlayncItem && has3rdPartyItem)) {
            mOrText.setVisibility(View.GONE);
        }

        return result;
    }

    /**
     * Chooses the margin rule with the same orientation and count test that getSettingView used
     * for column count.
     */
    private void setItemRotation(LoginItemView item, int index) {
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (countPlayncGroup + count3rdpartyGroup > 4) {
                getLoginItemLand(item, index);
            } else {
                getLoginItemPORT(item, index);
            }
        } else {
            getLoginItemPORT(item, index);
        }
    }

    /**
     * Sets margins for the two-column landscape grid. plaync gets none, and guest in the plaync
     * column gets only a left margin. A third-party item gets a left margin in the right column
     * and a bottom margin unless it is in the last row; with a plaync group present, the index is
     * shifted down by one because plaync sorts first. Example: plaync plus google, facebook,
     * appleid and twitter (count3rd 4): google gets bottom only, facebook gets left and bottom,
     * appleid gets nothing, twitter gets left only.
     */
    private void getLoginItemLand(LoginItemView item, int index) {
        LinearLayout.LayoutParams params = item.getViewLayoutParams();

        if (DisplayProviderType.plaync.displayName.equals(item.getProviderName())) {
            return;
        }
        if (countPlayncGroup > 1 && DisplayProviderType.guest.displayName.equals(item.getProviderName())) {
            params.leftMargin = mLeftSizeDp;
            return;
        }
        if (countPlayncGroup > 0) {
            index--;
        }
        if (index % ITEM_COLUMN_COUNT_FOR_LAND != 0) {
            params.leftMargin = mLeftSizeDp;
        }
        if (count3rdpartyGroup % ITEM_COLUMN_COUNT_FOR_LAND == 0) {
            if (count3rdpartyGroup - 1 == index || count3rdpartyGroup - ITEM_COLUMN_COUNT_FOR_LAND == index) {
                return;
            }
        } else {
            if (count3rdpartyGroup - 1 == index) {
                return;
            }
        }
        params.bottomMargin = mBottomSizeDp;
    }

    /**
     * Gives a bottom margin to each stacked item except the last one or two. With no plaync group,
     * the last item is skipped. With plaync alone, the plaync item and the last item are skipped.
     * With plaync and guest, the last two are skipped, except that plaync keeps its margin above
     * guest when there are no third-party items. Example: plaync, google, facebook, guest gives
     * margins to plaync and google only.
     */
    private void getLoginItemPORT(LoginItemView item, int index) {
        LinearLayout.LayoutParams params = item.getViewLayoutParams();

        switch (countPlayncGroup) {
            case 0:
                if (count3rdpartyGroup - 1 == index) {
                    return;
                }
                break;
            case 1:
                if (DisplayProviderType.plaync.displayName.equals(item.getProviderName()) ||
                        count3rdpartyGroup + 1 - 1 == index) {
                    return;
                }
                break;
            case 2:
                if (count3rdpartyGroup + 2 - 1 == index ||
                        count3rdpartyGroup + 2 - 2 == index) {
                    if (count3rdpartyGroup != 0 ||
                            !DisplayProviderType.plaync.displayName.equals(item.getProviderName())) {
                        return;
                    }
                }
                break;
            default:
                return;
        }
        params.bottomMargin = mBottomSizeDp;
    }

    /**
     * Called by every item click. In this class the running flag is cleared only by dismiss, so
     * further taps are ignored until the dialog closes; the provider name passed along is only
     * logged.
     */
    public void onLoginEvent(DisplayProviderType providerType) {
        // 중복호출 방지
        if (ShowLoginStatus.getInstance().isRunning()) {
            LogUtils.d(TAG, "onLoginEvent : ShowLoginStatus is Running!!!!");
            return;
        }

        ShowLoginStatus.getInstance().setRunning(true, providerType.name());

        doLoginProcess(providerType, mMetaData);
    }

    /**
     * Starts the chosen provider's flow with the activity, the app's Login callback from
     * CallbackHelper and the metadata. Facebook and Google go through module callbacks that take a
     * positional Object array. The others go through AuthManager behind a non-cancelable spinner
     * and, on completion, pass the result to completeShowLoginByNc with the Login callback fetched
     * before the flow began.
     */
    private void doLoginProcess(DisplayProviderType providerType, MetaData metaData) {
        switch (providerType) {
            case facebook: {
                NcCallback userCallback = CallbackHelper.get().getCallback(CallbackHelper.CallbackId.Login);
                InternalCallback internalCallback = InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_AUTH);
                internalCallback.callback(new Object[]{10001, getActivity(), userCallback, 3, metaData});
                break;
            }
            case google: {
                NcCallback userCallback = CallbackHelper.get().getCallback(CallbackHelper.CallbackId.Login);
                InternalCallback internalCallback = InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH);
                internalCallback.callback(new Object[]{20001, getActivity(), userCallback, 3, metaData});
                break;
            }
            case twitter:
            case line:
            case appleid: {
                final NcCallback callback = CallbackHelper.get().getCallback(CallbackHelper.CallbackId.Login);
                final Activity activity = getActivity();
                // Kept in the shared static field, which the completion callback reads back when
                // dismissing.
                ShowLoginStatus.progressSpinner = new ProgressSpinnerDialog2(activity, 0, 2, null);
                ShowLoginStatus.progressSpinner.setCancelable(false);
                ShowLoginStatus.progressSpinner.show();
                AuthManager.get().loginThirdPartyAuthWeb(
                        activity,
                        NcAuthProvider.get(providerType.providerName),
                        true,
                        new NcCallback() {
                            @Override
                            public void onCompleted(NcResult result) {
                                // The spinner is dismissed only while the activity is alive, but
                                // completeShowLoginByNc is called in every case.
                                if (activity != null && !activity.isFinishing()) {
                                    if (ShowLoginStatus.progressSpinner != null) {
                                        ShowLoginStatus.progressSpinner.dismiss();
                                    }
                                }
                                AuthManager.get().completeShowLoginByNc(activity, callback, result);
                            }
                        },
                        3,
                        metaData
                );

                break;
            }
            case plaync: {
                final NcCallback callback = CallbackHelper.get().getCallback(CallbackHelper.CallbackId.Login);
                final Activity activity = getActivity();
                ShowLoginStatus.progressSpinner = new ProgressSpinnerDialog2(activity, 0, 2, null);
                ShowLoginStatus.progressSpinner.setCancelable(false);
                ShowLoginStatus.progressSpinner.show();
                AuthManager.get().loginViaPlaync(
                        activity,
                        1,
                        new NcCallback() {
                            @Override
                            public void onCompleted(NcResult result) {
                                if (activity != null && !activity.isFinishing()) {
                                    if (ShowLoginStatus.progressSpinner != null) {
                                        ShowLoginStatus.progressSpinner.dismiss();
                                    }
                                }
                                AuthManager.get().completeShowLoginByNc(activity, callback, result);
                            }
                        },
                        3,
                        metaData
                );

                break;
            }
            case guest: {
                final NcCallback callback = CallbackHelper.get().getCallback(CallbackHelper.CallbackId.Login);
                final Activity activity = getActivity();
                // Guest keeps its spinner in a local final variable instead of the shared static
                // field.
                final ProgressSpinnerDialog2 progressSpinner = new ProgressSpinnerDialog2(activity, 0, 2, null);
                progressSpinner.setCancelable(false);
                progressSpinner.show();

                AuthManager.get().loginViaGuest(activity, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (activity != null && !activity.isFinishing()) {
                            progressSpinner.dismiss();
                        }
                        AuthManager.get().completeShowLoginByNc(activity, callback, result);
                    }
                },
                        metaData
                );
                break;
            }
        }
    }

    /**
     * True only if the back key or the close button started the dismissal.
     */
    public boolean isCancelled() {
        return mIsCancelled;
    }

    /**
     * Runs for back, close and any other caller. It clears the running flag after the base dismiss
     * so a later dialog can start a login, then notifies the close listener.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (ShowLoginStatus.getInstance().isRunning()) {
            ShowLoginStatus.getInstance().setRunning(false);
        }

        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    /**
     * Holds state that outlives each dialog instance: the running flag that blocks duplicate
     * logins, the handle flag from the arguments, and the spinner used by plaync and web logins.
     */
    public static class ShowLoginStatus {
        private final static String TAG = "NcLoginDialogFragment$ShowLoginStatus";
        public static ProgressSpinnerDialog2 progressSpinner = null;
        private static ShowLoginStatus mInstance = null;

        private boolean isRunning = false;
        private boolean isHandle = false;

        /**
         * Created lazily on first use, behind a double-checked lock on the class.
         */
        public static ShowLoginStatus getInstance() {
            if (mInstance == null) {
                synchronized (ShowLoginStatus.class) {
                    if (mInstance == null) {
                        mInstance = new ShowLoginStatus();
                    }
                }
            }
            return mInstance;
        }

        private ShowLoginStatus() {}

        public boolean isHandle() {
            LogUtils.d(TAG, "isHandle [isHandle=%b]", isHandle);
            return isHandle;
        }

        public boolean isRunning() {
            LogUtils.d(TAG, "isRunning [isRunning=%b]", isRunning);
            return isRunning;
        }

        public void setRunning(boolean isRunning) {
            LogUtils.d(TAG, "setRunning [isRunning=%b]", isRunning);
            setRunning(isRunning, null);
        }

        /**
         * runningMethod is only logged; only the flag is stored.
         */
        public void setRunning(boolean isRunning, String runningMethod) {
            LogUtils.d(TAG, "setRunning [isRunning=%b, runningMethod=%s]", isRunning, runningMethod);
            this.isRunning = isRunning;
        }
    }

    /**
     * Invoked from dismiss after the running flag has been cleared.
     */
    interface OnCloseListener {
        void onClose();
    }

    public void setOnCloseListener(OnCloseListener onCloseListener){

        this.onCloseListener = onCloseListener;
    }
}
