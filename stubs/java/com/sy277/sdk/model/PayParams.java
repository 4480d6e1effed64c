/*
 * Stand-in for the SY277 login and payment SDK, which is not part of this project: what a
 * payment order carries.
 */
package com.sy277.sdk.model;

public class PayParams {
	public String extendsinfo;
	public String username;
	public String token;
	public String serverid;
	public int amount;
	public String role_id;
	public String role_name;
	public String product_name;
	public String servername;
	public String out_trade_no;
}
