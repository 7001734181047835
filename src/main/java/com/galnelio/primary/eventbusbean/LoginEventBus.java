/*
 * Empty class with no state; an instance signals only through its type.
 */
package com.galnelio.primary.eventbusbean;

public class LoginEventBus {//登录的EventBus
}
