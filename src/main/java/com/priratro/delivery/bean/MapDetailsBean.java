/*
 * Holds one waybill's values as strings with plain getters and setters, with no parsing, checks or
 * defaults, so an absent value stays null. Its receiver, customer, remark and fee fields share
 * names with LabelInfo's, while the waybill number and the pay type fields are named differently
 * there.
 */
package com.priratro.delivery.bean;

import java.io.Serializable;

/**
 * A waybill as the page hands it to the printer plugin (totalFee in cents; pay_type_first "03" means cash on delivery).
 */
public class MapDetailsBean implements Serializable {

    /**
     * No serialVersionUID is declared, so adding, removing or renaming a field changes the
     * computed one, and copies written before no longer read back.
     */
    private String expressNbr;
    private String jobOrderNo;
    private String receiverName;
    private String receiverPhone;
    private String receiverAddress;
    private String customerContactName;
    private String customerContactPhone;
    private String customerAddress;
    private String remark;
    /**
     * Text, not a number: a reader must parse it and handle null or non-digits; for example "1250"
     * read as cents is 12.50.
     */
    private String totalFee;
    private String pay_type_first_dictText;
    /**
     * The underscored names reach the bean's property names through their accessors; renaming them
     * means a name-based mapping no longer finds these values.
     */
    private String pay_type_first;

    public String getExpressNbr() {
        return expressNbr;
    }

    public void setExpressNbr(String expressNbr) {
        this.expressNbr = expressNbr;
    }

    public String getJobOrderNo() {
        return jobOrderNo;
    }

    public void setJobOrderNo(String jobOrderNo) {
        this.jobOrderNo = jobOrderNo;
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

    public String getPay_type_first_dictText() {
        return pay_type_first_dictText;
    }

    public void setPay_type_first_dictText(String pay_type_first_dictText) {
        this.pay_type_first_dictText = pay_type_first_dictText;
    }

    public String getPay_type_first() {
        return pay_type_first;
    }

    public void setPay_type_first(String pay_type_first) {
        this.pay_type_first = pay_type_first;
    }
}
