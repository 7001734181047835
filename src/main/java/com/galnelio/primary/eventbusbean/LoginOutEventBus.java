/*
 * Empty class with no fields or methods; its type alone is the message.
 */
package com.galnelio.primary.eventbusbean;

public class LoginOutEventBus {//退出登录
}
