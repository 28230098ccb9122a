/*
 * Stand-in for the player SDK's Verimatrix DRM agent. It keeps the settings it is given; the
 * stand-in decrypts nothing.
 */
package com.telvanex.drm;

public class VOVerimatrixAgent {

    private String bootAddress;
    private String companyName;

    public void setBootAddress(String bootAddress) {
        this.bootAddress = bootAddress;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
