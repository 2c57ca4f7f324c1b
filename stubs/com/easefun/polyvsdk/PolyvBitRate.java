// Stand-in for the Polyv SDK's PolyvBitRate (not served): only the constant the project uses.
package com.easefun.polyvsdk;

public enum PolyvBitRate {
    chaoQing(3);

    private final int num;

    PolyvBitRate(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
