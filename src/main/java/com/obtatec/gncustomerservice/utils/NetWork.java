/*
 * One service outlet as read from a network element of the update XML: name, province, city,
 * address, phone, and the city's long and short pinyin.
 */
package com.obtatec.gncustomerservice.utils;

/**
 * A plain holder with no checks: every field starts as null and each setter stores its argument as
 * given, so readers have to handle values that were never set.
 */
public class NetWork {
    private String name;
    private String provice;
    private String city;
    private String addr;
    /**
     * The phone is kept as a String, so leading zeros and separators stay as they were read.
     */
    private String num;
    private String long_pin;
    private String short_pin;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvice() {
        return provice;
    }

    public void setProvice(String provice) {
        this.provice = provice;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getLong_pin() {
        return long_pin;
    }

    public void setLong_pin(String long_pin) {
        this.long_pin = long_pin;
    }

    public String getShort_pin() {
        return short_pin;
    }

    public void setShort_pin(String short_pin) {
        this.short_pin = short_pin;
    }
}
