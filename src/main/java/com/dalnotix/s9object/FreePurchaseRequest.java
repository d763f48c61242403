/*
 * Holds a product id plus a type that each new instance starts with as "webstore".
 */
package com.dalnotix.s9object;

public class FreePurchaseRequest {
    public String productId;
    public String type = "webstore";
}
