package com.priratro.delivery.bean;

/**
 * The answer to delivery/order/acceptOrder.
 */
public class AcceptOrderData extends BaseRetData {
}
