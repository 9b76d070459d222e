package com.talriren.sdk.user;

public class WeeUserToken {
	public String u; // wee uid
	public int t; // 通信密钥有效期到
	public int adult; // 是否成年
	public String sign; // 前面数据的加签
}
