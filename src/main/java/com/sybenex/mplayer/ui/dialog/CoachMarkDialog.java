/*
 * Shows a full-screen, animation-free help overlay whose layout is picked by the CoachMarkType
 * passed to the constructor. Each type that has a layout gets its own close button wired to
 * dismiss. The shared BackKeyListener then swallows the back key, so the overlay stays up until
 * that button is tapped. The constructor does all the setup, and no later call is needed.
 */
package com.sybenex.mplayer.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.ui.dialog.base.BaseFullscreenDialog;

import org.jetbrains.annotations.NotNull;

public final class CoachMarkDialog extends BaseFullscreenDialog {
    /**
     * Each value except NONE selects one layout in the constructor's switch; NONE matches no case,
     * so the dialog is created with no content view and no close button wired.
     */
    public enum CoachMarkType {
        GESTURE_SIMPLE,
        GESTURE_COMPLEX,
        GESTURE_COMPLEX2,
        CONTROLLER_LINEAGE,
        CONTROLLER_LINEAGE2,
        CONTROLLER_BNS,
        NONE
    }

    public static final class CoachMarkDialogCompanion {
        private CoachMarkDialogCompanion() {
        }
    }

    public static final CoachMarkDialogCompanion Companion = new CoachMarkDialogCompanion();
    private static final String TAG = CoachMarkDialog.class.getSimpleName();

    public CoachMarkDialog(@NotNull Context context, @NotNull CoachMarkType type) {
        super(context, R.style.FullScreenDialogStyleNoAnimation);

        // Each case calls setContentView before findViewById, because the lookup searches only the
        // layout just set; if the button id were absent from that layout, the lookup would give
        // null and setOnClickListener would throw.
        switch (type) {
            case GESTURE_SIMPLE:
                setContentView(R.layout.dialog_coach_mark_gesture_simple);
                ((ImageButton) findViewById(R.id.btn_coachmark_gesture_simple_close))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                CoachMarkDialog.this.dismiss();
                            }
                        });
                break;
            case GESTURE_COMPLEX:
                setContentView(R.layout.dialog_coach_mark_gesture_complex);
                ((ImageButton) findViewById(R.id.btn_coachmark_gesture_complex_close))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                CoachMarkDialog.this.dismiss();
                            }
                        });
                break;
            case GESTURE_COMPLEX2:
                // GESTURE_COMPLEX2 looks up the same close button id as GESTURE_COMPLEX, so its
                // layout has to define that id as well.
                setContentView(R.layout.dialog_coach_mark_gesture_complex2);
                ((ImageButton) findViewById(R.id.btn_coachmark_gesture_complex_close))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                CoachMarkDialog.this.dismiss();
                            }
                        });
                break;
            case CONTROLLER_LINEAGE:
                setContentView(R.layout.dialog_coach_mark_controller_lineage);
                ((ImageButton) findViewById(R.id.btn_coachmark_controller_lineage_close))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                CoachMarkDialog.this.dismiss();
                            }
                        });
                break;
            case CONTROLLER_LINEAGE2:
                setContentView(R.layout.dialog_coach_mark_controller_lineage2);
                ((ImageButton) findViewById(R.id.btn_coachmark_controller_lineage2_close))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                CoachMarkDialog.this.dismiss();
                            }
                        });
                break;
            case CONTROLLER_BNS:
                setContentView(R.layout.dialog_coach_mark_controller_bns);
                ((ImageButton) findViewById(R.id.btn_coachmark_controller_bns_close))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                CoachMarkDialog.this.dismiss();
                            }
                        });
                break;
        }

        // Installed after the switch, so it applies to every type, NONE included; BackKeyListener
        // returns true for key code 4, which consumes the back key and keeps it from cancelling
        // the overlay.
        setOnKeyListener(BackKeyListener.INSTANCE);
    }
}
