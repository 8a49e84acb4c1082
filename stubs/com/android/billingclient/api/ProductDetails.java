/* Stand-in for Google Play Billing's ProductDetails of a one-time product. */
package com.android.billingclient.api;

import java.util.Currency;
import java.util.Locale;

public final class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, long priceMicros, String currency) {
        this.productId = productId;
        this.offer = new OneTimePurchaseOfferDetails(priceMicros, currency);
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceMicros;
        private final String currency;

        OneTimePurchaseOfferDetails(long priceMicros, String currency) {
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        /**
         * Unlike Play Billing's store-formatted text, this stub uses the US-locale symbol and two
         * decimals: 990000 micros in USD gives $0.99.
         */
        public String getFormattedPrice() {
            return Currency.getInstance(currency).getSymbol(Locale.US)
                    + String.format(Locale.US, "%.2f", priceMicros / 1_000_000.0);
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }
    }
}
