/*
 * Pairs a coin amount with a price; only the constructors set these two fields.
 */
package org.cyridor.hello.live.model;

public class CoinPriceModel {

    private int coin;
    private int price;

    public CoinPriceModel() {
    }

    public CoinPriceModel(int coin, int price) {
        this.coin = coin;
        this.price = price;
    }
}
