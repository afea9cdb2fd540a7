/*
 * Stand-in for the channel SDK's order; it keeps what it is given in order.
 */
package com.hirealgameuc.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class OrderInfo {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void setCpOrderID(String v) { values.put("cpOrderID", v); }
	public void setGoodsID(String v) { values.put("goodsID", v); }
	public void setGoodsName(String v) { values.put("goodsName", v); }
	public void setCount(int v) { values.put("count", v); }
	public void setAmount(int v) { values.put("amount", v); }
	public void setExtrasParams(String v) { values.put("extrasParams", v); }

	public String getCpOrderID() {
		return (String) values.get("cpOrderID");
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
