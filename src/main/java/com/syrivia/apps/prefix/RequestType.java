/*
 * Lists three transaction requests, pairing each with its button text and a transaction class
 * name.
 */
package com.syrivia.apps.prefix;

import com.syrivia.apps.R;

public enum RequestType {
    DEPOSIT(R.string.btn_deposit, "DepositTransaction"),
    TRANSFER(R.string.btn_transfer, "TransferTransactions"),
    WITHDRAW(R.string.btn_withdraw, "WithdrawTransaction");

    final String className;
    /**
     * An Android string resource ID rather than text, so it must be resolved through Resources
     * before display.
     */
    final int textRes;

    RequestType(int textRes, String className) {
        this.textRes = textRes;
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public int getTextRes() {
        return textRes;
    }
}
