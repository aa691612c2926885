/*
 * Declares an empty class that holds no fields or methods.
 */
package com.talrivan.action.api;

public class ActionApiManager {}
