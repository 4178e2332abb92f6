/*
 * PurchasingInfo.initialization copies each field into a Product keyed by id; the tests send price
 * 600 alongside priceString ¥6.00.
 */
package com.garvito.oops.purchases.purchasing;

/**
 * One product as Unity sends it in the JSON array given to initialization; price in fen.
 */
public class PayoutDefinition {
    public String id;
    public String title;
    public String description;
    public int price;
    public String priceString;
    public String currencyCode;
}
