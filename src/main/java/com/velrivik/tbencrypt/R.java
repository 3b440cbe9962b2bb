package com.velrivik.tbencrypt;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f110026; // 0x7f110026: string/app_name
    }
}
