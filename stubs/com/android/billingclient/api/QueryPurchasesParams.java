/* Stand-in for the Play Billing Library (a store service): only the members the app calls. It answers as a store where nothing was bought. */
package com.android.billingclient.api;

public class QueryPurchasesParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Type ignored; the library filters purchases by it.
         */
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
