// Stands in for com.cm.kinfoc.util.ProductInfo of the kinfoc analytics SDK (not served): this stand-in's version and its product ids, where an app id is its own product id.
package com.cm.kinfoc.util;

public class ProductInfo {

    private static final double SDK_VERSION = 1.0;
    private static final int DEFAULT_PRODUCT_ID = 0;

    public static double getSdkVersion() {
        return SDK_VERSION;
    }

    public static int getDefaultProductId() {
        return DEFAULT_PRODUCT_ID;
    }

    public static int getProductId(int appId) {
        return appId > 0 ? appId : DEFAULT_PRODUCT_ID;
    }

    /** The product of an entrance inside a wall (host) app: the entrance's own id when set, else the wall's. */
    public static int getProductId(int entrance, int wall) {
        return entrance > 0 ? entrance : getProductId(wall);
    }
}
