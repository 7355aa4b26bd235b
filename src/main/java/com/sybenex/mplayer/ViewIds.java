/*
 * Gives the dialogs' view ids as fields of one class, each copied from the generated R.id. Code
 * that imports ResourceIds or AppResources reaches them through the subclasses nested there.
 */
package com.sybenex.mplayer;

/**
 * The view ids that the dialogs look up, under the names they use: each one is the generated
 * R.id of the same name. ResourceIds.ViewIds and AppResources.ViewIds are this class too.
 */
public class ViewIds {
    /**
     * Each field only forwards an R.id value, so removing or renaming a layout id breaks the build
     * here until the field is changed to match.
     */
    public static final int btn_close = R.id.btn_close;
    public static final int btn_login_apple = R.id.btn_login_apple;
    public static final int btn_login_facebook = R.id.btn_login_facebook;
    public static final int btn_login_google = R.id.btn_login_google;
    public static final int btn_login_plaync = R.id.btn_login_plaync;
    public static final int btn_negative = R.id.btn_negative;
    public static final int btn_positive = R.id.btn_positive;
    public static final int content_txt = R.id.content_txt;
    public static final int list_device_delete = R.id.list_device_delete;
    public static final int title_txt = R.id.title_txt;
    // the lobby's device and info dialogs
    public static final int btn_dialog_close = R.id.btn_dialog_close;
    public static final int container = R.id.container;
    public static final int list_device_manage = R.id.list_device_manage;
    public static final int root = R.id.root;
    public static final int txt_device_alias = R.id.txt_device_alias;
    public static final int txt_device_count = R.id.txt_device_count;
}
