// Stand-in for the Wi-Fi camera SDK's listener type (placeholder written for the panorama SDK;
// the Wi-Fi camera stand-in replaces it).
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.type.ICatchEvent;

public interface ICatchWificamListener {
    void eventNotify(ICatchEvent event);
}
