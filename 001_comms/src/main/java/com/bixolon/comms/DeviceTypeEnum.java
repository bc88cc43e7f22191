/*
 * Integer device-type constants, each a distinct power of two bit.
 */
package com.bixolon.comms;

interface DeviceTypeEnum {
    int POSPRINTER = 1;
    int CASHDRAWER = 2;
    int LINEDISPLAY = 4;
    int MSR = 8;
    int SMARTCARDRW = 16;
}
