/*
 * Holds one registered device's registration date, alias and in-use flag, all fixed at
 * construction, plus a device id that setDeviceId can replace later; the adapter reads these when
 * building rows and handling clicks.
 */
package com.sybenex.android.mop.internal;

import java.util.Date;

public class DeviceTwoFactorManagerListViewItem {
  private final Date registeredDate;
  private final String alias;
  private final boolean inUse;
  private String deviceId;

  public DeviceTwoFactorManagerListViewItem(Date registeredDate, String alias, boolean inUse,
      String deviceId) {
    this.registeredDate = registeredDate;
    this.alias = alias;
    this.inUse = inUse;
    this.deviceId = deviceId;
  }

  public String getAlias() {
    return alias;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public Date getRegisteredDate() {
    return registeredDate;
  }

  public boolean isInUse() {
    return inUse;
  }
}
