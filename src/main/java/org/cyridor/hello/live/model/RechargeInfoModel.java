package org.cyridor.hello.live.model;

/**
 * One recharge package. showNum is the price in fen, accountNum the coins it buys. checked is
 * only the selection state of the list.
 */
public class RechargeInfoModel {

    private int id;
    private Integer accountNum;
    private Integer showNum;
    private boolean checked;

    public int getId() {
        return id;
    }

    public Integer getAccountNum() {
        return accountNum;
    }

    public Integer getShowNum() {
        return showNum;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
