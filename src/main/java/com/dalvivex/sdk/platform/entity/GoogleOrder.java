/*
 * A database row for one store purchase. The three @AESFiled columns (purchase token, original
 * JSON, signature) are encrypted or decrypted in place through SecurityRule, using the application
 * context. Both calls change this object and return it rather than a copy, so a caller holds one
 * instance in one state at a time. Nothing here records which state the fields are in.
 */
package com.dalvivex.sdk.platform.entity;

import com.dalvivex.sdk.platform.common.db.rule.SecurityRule;
import com.landaRen.support.db.annotation.Column;
import com.landaRen.support.db.annotation.Id;
import com.landaRen.support.db.annotation.Table;
import com.torvinor.openapi.ComboApplication;
import com.torvinor.support.base.annotations.AESFiled;
import com.torvinor.support.base.utils.ClassFieldAESUtils;

/** A store purchase kept until the order API has verified it and the store has consumed it. */
@Table(name = "googleOrder")
public class GoogleOrder implements SecurityRule<GoogleOrder> {
    @Column(column = "id")
    @Id
    public int id;
    @Column(column = "order_no")
    public String orderNo;
    /** "0" subscription, "1" one-time product, "2" other. */
    @Column(column = "product_type")
    public String productType;
    @Column(column = "product_id")
    public String productId;
    @Column(column = "google_order_no")
    public String googleOrderNo;
    /**
     * Holds cipher text only after encrypt() has run; a value set after that call stays plain
     * until the next encrypt.
     */
    @AESFiled
    @Column(column = "purchase_token")
    public String purchaseToken;
    @AESFiled
    @Column(column = "origin_json")
    public String originJson;
    @AESFiled
    @Column(column = "signature")
    public String signature;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public String getProductType() { return productType; }
    public void setProductType(String productType) { this.productType = productType; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getGoogleOrderNo() { return googleOrderNo; }
    public void setGoogleOrderNo(String googleOrderNo) { this.googleOrderNo = googleOrderNo; }
    public String getPurchaseToken() { return purchaseToken; }
    public void setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; }
    public String getOriginJson() { return originJson; }
    public void setOriginJson(String originJson) { this.originJson = originJson; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }

    @Override
    public GoogleOrder encrypt() throws Exception {
        // Works on this object's own fields, so every reference to it sees the encrypted values
        // once the call returns.
        ClassFieldAESUtils.encrypt(ComboApplication.getContext(), this);
        return this;
    }

    @Override
    public GoogleOrder decrypt() throws Exception {
        // Any exception from the field decryption passes to the caller, as the signature declares.
        ClassFieldAESUtils.decrypt(ComboApplication.getContext(), this);
        return this;
    }

    @Override
    public String toString() {
        // Leaves out the token, the JSON and the signature, so a logged order shows none of them,
        // whether encrypted or plain.
        return "GoogleOrder{id=" + id + ", orderNo=" + orderNo + ", productType=" + productType + ", productId=" + productId
                + ", googleOrderNo=" + googleOrderNo + "}";
    }
}
