/*
 * Declares an empty public class with no fields or methods.
 */
package com.talrivan.action.api;

public class ActionRequestManager {

}
