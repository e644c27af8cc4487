// Stand-in for the StartApp SDK (an ad service): no ad network is reached.
package com.startapp.android.publish;

public interface Ad {
}
