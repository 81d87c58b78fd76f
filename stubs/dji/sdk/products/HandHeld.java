package dji.sdk.products;

import dji.sdk.base.BaseProduct;

/** Stand-in for the DJI SDK's HandHeld product (type only: the stand-in product is an Aircraft). */
public class HandHeld extends BaseProduct {
}
