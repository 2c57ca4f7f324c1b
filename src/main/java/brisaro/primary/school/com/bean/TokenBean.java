/*
 * Holds the access and refresh token pair, each with its timestamp, all as strings that are set
 * and read field by field.
 */
package brisaro.primary.school.com.bean;

import java.io.Serializable;

public class TokenBean implements Serializable {

	private String access_token; //接口访问权限口令
	/**
	 * Stored as a String, so a caller comparing it with a clock value has to parse it first.
	 */
	private String access_exp;   //产生口令的时间戳
	private String refresh_token;//刷新口令
	private String refresh_exp;  //刷新时间戳


	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getAccess_exp() {
		return access_exp;
	}

	public void setAccess_exp(String access_exp) {
		this.access_exp = access_exp;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getRefresh_exp() {
		return refresh_exp;
	}

	public void setRefresh_exp(String refresh_exp) {
		this.refresh_exp = refresh_exp;
	}

	/**
	 * Prints both tokens in full, so logging this bean writes the token values into the log.
	 */
	@Override
	public String toString() {
		return "TokenBean{" +
				"access_token='" + access_token + '\'' +
				", access_exp='" + access_exp + '\'' +
				", refresh_token='" + refresh_token + '\'' +
				", refresh_exp='" + refresh_exp + '\'' +
				'}';
	}
}
