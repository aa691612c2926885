// Stand-in for Umeng update's UpdateResponse, which no registry serves: the description of an
// available update. This stand-in never finds one, so it carries nothing.
package com.umeng.update;

public class UpdateResponse {
}
