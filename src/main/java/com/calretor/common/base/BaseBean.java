package com.calretor.common.base;

/**
 * Base of the request beans: the server API path that a bean is sent to.
 */
public class BaseBean {

	private String apiName;

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public String getApiName() {
		return apiName;
	}
}
