/*
 * Nests the id under definition and the shop text under metadata, so the JSON reads definition.id,
 * as the ProductUnavailable test reads it back.
 */
package com.garvito.oops.purchases.purchasing;

/**
 * A catalogue entry, sent to Unity as JSON when it is bought or fails.
 */
public class Product {
    /**
     * Both parts are created up front so PurchasingInfo can fill their fields without null checks.
     */
    public Definition definition = new Definition();
    public Metadata metadata = new Metadata();

    public static class Definition {
        public String id;
    }

    public static class Metadata {
        public int localizedPrice;
        public String localizedPriceString;
        public String localizedTitle;
        public String localizedDescription;
        public String isoCurrencyCode;
    }
}
