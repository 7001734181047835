/*
 * Empty class with no fields or methods; an instance conveys meaning only by its type.
 */
package com.galnelio.primary.eventbusbean;

public class EBNotification {
}
