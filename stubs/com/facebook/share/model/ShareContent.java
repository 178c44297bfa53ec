// Stand-in for the Facebook SDK: shared content.
package com.facebook.share.model;

public class ShareContent {
}
