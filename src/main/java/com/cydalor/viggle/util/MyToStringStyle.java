/*
 * Prints each field value as "-> " followed by the value. Date values are written as
 * year-month-day, and everything else goes through String.valueOf, so null prints as "null".
 */
package com.cydalor.viggle.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.builder.ToStringStyle;

public class MyToStringStyle extends ToStringStyle {

	private static final long serialVersionUID = -3390998430131027651L;

	/**
	 * For print Date fields simple (yyyy-MM-dd) format
	 */
	@Override
	protected void appendDetail(StringBuffer buffer, String fieldName, Object value) {

		buffer.append("-> " + String.valueOf((value instanceof Date) ? new SimpleDateFormat("yyyy-MM-dd").format(value) : value));
	}
}
