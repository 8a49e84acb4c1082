/* Stand-in for Google Play Billing's ProductDetailsResponseListener: receives the product query results. */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, List<ProductDetails> details);
}
