package com.sytanix.baoying.event;

//退出登陆
public class LoginoutEvent {
}
