/*
 * Holds one card and its CharacterInfoCallback, and asks YetiClient for character info on the
 * card's room ID; the callback receives the reply or the error. As a Kotlin Function0 of arity
 * zero, invoke() does the same and returns Unit.
 */
package com.sybenex.mplayer.ui.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.sybenex.mplayer.model.CardViewData;
import com.sybenex.yetisdk.MessageListener;
import com.sybenex.yetisdk.YetiClient;

final class RoomInfoRequest extends Lambda implements Function0 {
    final CardViewData cardViewData;
    final CharacterInfoCallback characterInfoCallback;

    RoomInfoRequest(CardViewData cardViewData, CharacterInfoCallback characterInfoCallback) {
        super(0);
        this.cardViewData = cardViewData;
        this.characterInfoCallback = characterInfoCallback;
    }

    public final void requestRoomInfo() {
        // The room ID is read from the card at call time, and every request reports to the same
        // callback.
        YetiClient.getCharacterInfo(cardViewData.getRoomId(), (MessageListener) characterInfoCallback);
    }

    @Override
    public Object invoke() {
        this.requestRoomInfo();
        return Unit.INSTANCE;
    }
}
