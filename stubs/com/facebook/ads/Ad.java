// Stand-in for the Facebook Audience Network SDK: no ad server here; every load reports an error.
package com.facebook.ads;

public interface Ad {
}
