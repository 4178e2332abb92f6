/*
 * Turns each PayoutDefinition into a Product and keeps it in one static map for the life of the
 * process, so every initialization call adds to the same catalogue.
 */
package com.garvito.oops.purchases.purchasing;

import java.util.HashMap;
import java.util.Map;

/**
 * The product catalogue, keyed by product id.
 */
public class PurchasingInfo {

    /**
     * Static and unsynchronized, shared by every caller.
     */
    private static final Map<String, Product> productMap = new HashMap<>();

    public static void initialization(PayoutDefinition definition) {
        Product product = new Product();
        product.definition.id = definition.id;
        product.metadata.localizedPrice = definition.price;
        product.metadata.localizedPriceString = definition.priceString;
        product.metadata.localizedTitle = definition.title;
        product.metadata.localizedDescription = definition.description;
        product.metadata.isoCurrencyCode = definition.currencyCode;
        // A repeated id replaces the earlier product, and a null id becomes the HashMap's null
        // key.
        productMap.put(definition.id, product);
    }

    public static Map<String, Product> GetProductMap() {
        // Returns the live map, not a copy, so a caller's changes show up in the catalogue.
        return productMap;
    }
}
