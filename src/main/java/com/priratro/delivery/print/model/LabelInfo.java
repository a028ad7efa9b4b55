/*
 * Holds the text one label prints, as plain strings with getters and setters. Nothing is checked,
 * parsed or formatted, so fee and date arrive as their callers wrote them, and an unset field is
 * null. Its fields mirror MapDetailsBean's, except that the barcode and pay type fields are named
 * differently and printDate is added.
 */
package com.priratro.delivery.print.model;

/**
 * What a waybill label shows.
 */
public class LabelInfo {

    /**
     * Every field starts null; a label drawn from a LabelInfo with nothing set gets only null
     * values.
     */
    private String barcode;
    private String receiverName;
    private String receiverPhone;
    /**
     * Addresses are single strings, so any line breaking is left to whoever draws the label.
     */
    private String receiverAddress;
    private String customerContactName;
    private String customerContactPhone;
    private String customerAddress;
    private String remark;
    /**
     * Free text: if MapDetailsBean's cents are to print as 12.50, the caller turns "1250" into
     * that before setting it.
     */
    private String totalFee;
    /**
     * The date as it will print; no format is fixed here.
     */
    private String printDate;
    private String payType;
    /**
     * payType and payTypeFirst are set independently; nothing keeps them consistent.
     */
    private String payTypeFirst;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /** The label shows no product; nothing is kept. */
    public void setProduct(String product) {
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getCustomerContactName() {
        return customerContactName;
    }

    public void setCustomerContactName(String customerContactName) {
        this.customerContactName = customerContactName;
    }

    public String getCustomerContactPhone() {
        return customerContactPhone;
    }

    public void setCustomerContactPhone(String customerContactPhone) {
        this.customerContactPhone = customerContactPhone;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getPrintDate() {
        return printDate;
    }

    public void setPrintDate(String printDate) {
        this.printDate = printDate;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayTypeFirst() {
        return payTypeFirst;
    }

    public void setPayTypeFirst(String payTypeFirst) {
        this.payTypeFirst = payTypeFirst;
    }
}
