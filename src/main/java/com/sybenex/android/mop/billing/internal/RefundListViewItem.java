/*
 * Holds the values shown for one row of a refund list as plain mutable properties, with no
 * validation, conversion or derived state; each getter returns exactly what the matching setter
 * stored. Unset String and Date fields stay null, and the int fields and the repayment flag start
 * at 0 and false.
 */
package com.sybenex.android.mop.billing.internal;

import java.util.Date;

public class RefundListViewItem {
  /**
   * Kept apart from paymentAmount; nothing here derives one from the other, so a caller must set
   * both.
   */
  private String displayAmount;

  public boolean isRepaymentAble() {
    return isRepaymentAble;
  }

  public void setRepaymentAble(boolean repaymentAble) {
    isRepaymentAble = repaymentAble;
  }

  /**
   * Backs isRepaymentAble and setRepaymentAble, which are declared above it; defaults to false.
   */
  private boolean isRepaymentAble;
  /**
   * The Date reference is stored and returned as is, so changing the returned object changes this
   * item.
   */
  private Date pgPaymentSucceeded;
  private String currencyCode;
  private String paymentId;
  private String pgGoodsName;
  private String pgGoodsKey;
  private String paymentAmount;
  private String pgPaymentKey;
  /**
   * The counts default to 0 when never set; no range is enforced, so negative values are stored
   * too.
   */
  private int rebillingQuantity;
  private int pgGoodsQuantity;
  private int pgGoodsType;

  public String getDisplayAmount() {
    return displayAmount;
  }

  public void setDisplayAmount(String displayAmount) {
    this.displayAmount = displayAmount;
  }

  public Date getPgPaymentSucceeded() {
    return pgPaymentSucceeded;
  }

  public void setPgPaymentSucceeded(Date pgPaymentSucceeded) {
    this.pgPaymentSucceeded = pgPaymentSucceeded;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  public void setCurrencyCode(String currencyCode) {
    this.currencyCode = currencyCode;
  }

  public String getPaymentId() {
    return paymentId;
  }

  public void setPaymentId(String paymentId) {
    this.paymentId = paymentId;
  }

  public String getPgGoodsName() {
    return pgGoodsName;
  }

  public void setPgGoodsName(String pgGoodsName) {
    this.pgGoodsName = pgGoodsName;
  }

  public String getPgGoodsKey() {
    return pgGoodsKey;
  }

  public void setPgGoodsKey(String pgGoodsKey) {
    this.pgGoodsKey = pgGoodsKey;
  }

  public String getPaymentAmount() {
    return paymentAmount;
  }

  public void setPaymentAmount(String paymentAmount) {
    this.paymentAmount = paymentAmount;
  }

  public String getPgPaymentKey() {
    return pgPaymentKey;
  }

  public void setPgPaymentKey(String pgPaymentKey) {
    this.pgPaymentKey = pgPaymentKey;
  }

  public int getRebillingQuantity() {
    return rebillingQuantity;
  }

  public void setRebillingQuantity(int rebillingQuantity) {
    this.rebillingQuantity = rebillingQuantity;
  }

  public int getPgGoodsQuantity() {
    return pgGoodsQuantity;
  }

  public void setPgGoodsQuantity(int pgGoodsQuantity) {
    this.pgGoodsQuantity = pgGoodsQuantity;
  }

  public int getPgGoodsType() {
    return pgGoodsType;
  }

  public void setPgGoodsType(int pgGoodsType) {
    this.pgGoodsType = pgGoodsType;
  }
}
