package com.quavavex.agesignalwrapper;

public final class R {
    private R() {}
}
