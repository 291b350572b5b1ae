// Stand-in for Google Pay's Wallet (play-services-wallet is not on Maven Central).
package com.google.android.gms.wallet;

import android.content.Context;

/** Entry point of the Wallet API: makes payments clients. */
public final class Wallet {
    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient(Context context, WalletOptions options) {
        return new PaymentsClient(options);
    }

    /** Options of a payments client: the Wallet environment (1 production, 3 test). */
    public static final class WalletOptions {
        final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment = 3;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }
}
