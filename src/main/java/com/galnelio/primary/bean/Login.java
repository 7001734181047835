/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.galnelio.primary.bean;

public class Login {
}
