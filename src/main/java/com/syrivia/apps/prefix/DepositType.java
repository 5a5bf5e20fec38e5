/*
 * Enumerates three deposit channels, each holding a short fixed label that getTypeName returns.
 */
package com.syrivia.apps.prefix;

public enum DepositType {

    CASH_DEPOSIT("CASH"),
    ATM("ATM"),
    ONLINE_TRANSFER("ONLINE");

    final String typeName;

    DepositType(String name) {
        this.typeName = name;
    }

    public String getTypeName() {
        return typeName;
    }
}
