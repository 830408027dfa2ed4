// Stand-in for the Wi-Fi camera SDK's event listener interface (the camera SDK is not served by any registry).
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.type.ICatchEvent;

public interface ICatchWificamListener {
    void eventNotify(ICatchEvent event);
}
