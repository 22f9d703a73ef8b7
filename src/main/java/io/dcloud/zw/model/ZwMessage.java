/*
 * Plain message holder: an integer type, zero by default, and empty text.
 */
package io.dcloud.zw.model;

public class ZwMessage {

    public int messageType = 0x00;
    public String message = "";
}
