package org.cyridor.hello.live.model;

/**
 * Reply of getUserBalance. The usable balance is balance minus frozen.
 */
public class UserBalanceModel {

    private Integer balance;
    private Integer frozen;

    public Integer getBalance() {
        return balance;
    }

    public Integer getFrozen() {
        return frozen;
    }
}
