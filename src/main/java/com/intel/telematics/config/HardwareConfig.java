/*
 * Holds serial line settings as a mutable bean: baud rate and data size are kept as int ordinals
 * of the nested enums, parity and stop bits as booleans, and power save as an int. The empty
 * constructor keeps the field defaults, the six-argument one overwrites all of them, and each
 * setter changes one field with no cross-checks between fields.
 */
package com.intel.telematics.config;

public class HardwareConfig {
    /**
     * baudrate:      B9600, B19200, B38400, B115200, B921600, B1000000, B2000000
     */
    enum ita_hw_baud {
        /**
         * Ordinals here differ from CanConfigBaudRate: ordinal 2 is B38400 here but B115200 there,
         * and the default inputBaudOrdinal is B115200's ordinal 3.
         */
        B9600,
        B19200,
        B38400,
        B115200,
        B921600,
        B1000000,
        B2000000
    }

    /**
     * The default dataSizeOrdinal is ds_8bits, ordinal 3; ds_5bits is 0.
     */
    enum ita_hw_dsize {
        ds_5bits,
        ds_6bits,
        ds_7bits,
        ds_8bits
    }


    /***
     * input baud rate
     */
    private int inputBaudOrdinal = ita_hw_baud.B115200.ordinal();
    /***
     * data size
     */
    private int dataSizeOrdinal = ita_hw_dsize.ds_8bits.ordinal();
    /***
     * parity control 0: disable,   1: enable
     */
    private boolean paritycontrol  = false;
    /***
     * 0: even, 1: odd
     */
    private boolean parityOdd = false;
    /***
     * 0: 1 stop bit, 1: 2 stop bits
     */
    private boolean stopBits = false;
    /**
     * 0:   enable power save mode;   1: disable power save mode
     */
    private int disablePsMode=0;

    public HardwareConfig(){

    }

    /**
     * Values are stored as given, with no check that the ordinals fall in range, e.g. a baud
     * ordinal of 9 is kept though only 0 to 6 exist.
     */
    public HardwareConfig(int inputBaudOrdinal, int dataSizeOrdinal, boolean paritycontrol, boolean parityOdd, boolean stopBits, int disablePsMode) {
        this.inputBaudOrdinal = inputBaudOrdinal;
        this.dataSizeOrdinal = dataSizeOrdinal;
        this.paritycontrol = paritycontrol;
        this.parityOdd = parityOdd;
        this.stopBits = stopBits;
        this.disablePsMode = disablePsMode;
    }

    public int getInputBaudOrdinal() {
        return inputBaudOrdinal;
    }

    public void setInputBaudOrdinal(int inputBaudOrdinal) {
        this.inputBaudOrdinal = inputBaudOrdinal;
    }

    public int getDataSizeOrdinal() {
        return dataSizeOrdinal;
    }

    public void setDataSizeOrdinal(int dataSizeOrdinal) {
        this.dataSizeOrdinal = dataSizeOrdinal;
    }

    public boolean isParitycontrol() {
        return paritycontrol;
    }

    public void setParitycontrol(boolean paritycontrol) {
        this.paritycontrol = paritycontrol;
    }

    public boolean isParityOdd() {
        return parityOdd;
    }

    public void setParityOdd(boolean parityOdd) {
        this.parityOdd = parityOdd;
    }

    public boolean isStopBits() {
        return stopBits;
    }

    public void setStopBits(boolean stopBits) {
        this.stopBits = stopBits;
    }

    public int getDisablePsMode() {
        return disablePsMode;
    }

    public void setDisablePsMode(int disablePsMode) {
        this.disablePsMode = disablePsMode;
    }
}
