package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.oplus.mydevices.domain.entities.cards.CardInfo;
import com.oplus.mydevices.domain.entities.model.CardSpec;

import kotlinx.coroutines.flow.SharedFlow;

import java.util.List;

/**
 * Responsável pela gestão dos cartões dos dispositivos.
 */
public final class CardRepository {
    /**
     * Every method forwards straight to cardsManager; nothing is cached or changed here.
     */
    public final CardsManagerApi cardsManager;

    public CardRepository(CardsManagerApi cardsManager) {
        Intrinsics.checkNotNullParameter(cardsManager, "cardsManager");
        this.cardsManager = cardsManager;
    }

    public final List<CardInfo> getCards() {
        return cardsManager.getCardInfoListCache();
    }

    public final SharedFlow<List<CardInfo>> getDefaultCard() {
        return cardsManager.getCardInfoListFlow();
    }

    /**
     * Obtém o cartão associado a um dispositivo específico.
     *
     * @param deviceId Id do dispositivo.
     */
    public final Device getCardForDevice(String deviceId) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        return cardsManager.getDevice(deviceId);
    }

    public final List<Device> getCardList() {
        return cardsManager.getVisibleDevices();
    }

    /**
     * Aplica uma especificação de cartão.
     *
     * @param cardSpec Especificação do cartão.
     */
    public final void applyCardSpec(List<Device> device, CardSpec cardSpec) {
        Intrinsics.checkNotNullParameter(cardSpec, "cardSpec");
        cardsManager.updateCardInfo(device, cardSpec);
    }
}
