/*
 * Holds one chat participant's name and a star count that the constructor derives from a level.
 * getRankDrawable separately loads a rank badge image for ranks 1 to 4, with its size set in dp.
 */
package com.sybenex.mplayer.model;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.Utils;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChatUser implements Serializable {
    @NotNull
    private String name;
    private int star;

    /**
     * Maps the level to stars: 1 to 10 gives 4, 11 to 20 gives 3, 21 to 60 gives 2, and 61 to 100
     * gives 1. For example, level 15 gives 3 stars. Levels of 0 or less, or above 100, leave star
     * at its default of 0.
     */
    public ChatUser(@NotNull String name, int level) {
        super();
        this.name = name;

        // Lower levels (higher ranks) get more stars; anything else gets none
        if (level >= 1 && level <= 10) {
            this.star = 4;
        } else if (level >= 11 && level <= 20) {
            this.star = 3;
        } else if (level >= 21 && level <= 60) {
            this.star = 2;
        } else if (level >= 61 && level <= 100) {
            this.star = 1;
        }
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final Drawable getRankDrawable(@NotNull Context context, int rank) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        Drawable drawable;

        int one;
        switch (rank) {
            case 1:
                drawable = context.getResources().getDrawable(R.drawable.img_rank1);
                one = 15;
                break;
            case 2:
                drawable = context.getResources().getDrawable(R.drawable.img_rank2);
                one = 21;
                break;
            case 3:
                drawable = context.getResources().getDrawable(R.drawable.img_rank3);
                one = 27;
                break;
            case 4:
                drawable = context.getResources().getDrawable(R.drawable.img_rank4);
                one = 33;
                break;
            default:
                return null;
        }

        drawable.setBounds(0, 0, Utils.dp2px(context, one), Utils.dp2px(context, 14));
        return drawable;
    }

    public final int getStar() {
        return this.star;
    }

    public ChatUser() {
        name = "";
    }

    public final void setName(@NotNull String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    public final void setStar(int star) {
        this.star = star;
    }

    @Override
    @NotNull
    public String toString() {
        String userName = name;
        return "ChatUserData{name='" + userName + "', star=" + star + "}";
    }
}
