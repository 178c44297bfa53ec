// Stand-in for the Facebook SDK: shared content.
package com.facebook.d.b;

public class l {
}
