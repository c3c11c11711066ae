package org.cyridor.hello.live.model;

/**
 * Reply of getFansFee: the monthly fan group fee in 乐点.
 */
public class AddFansPriceModel {

    private Integer fee;

    public Integer getFee() {
        return fee;
    }
}
