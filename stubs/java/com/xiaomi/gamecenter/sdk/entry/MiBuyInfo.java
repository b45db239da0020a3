/*
 * Stand-in for the Xiaomi game-center SDK (MiBuyInfo): what one payment asks for.
 */
package com.xiaomi.gamecenter.sdk.entry;

import android.os.Bundle;

/**
 * Holds what one payment asks for in public fields, each set by its own setter.
 */
public class MiBuyInfo {
	public String cpOrderId;
	public String cpUserInfo;
	public int amount;
	public Bundle extraInfo;
	public String productCode;
	public int count;

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setCpUserInfo(String cpUserInfo) {
		this.cpUserInfo = cpUserInfo;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
