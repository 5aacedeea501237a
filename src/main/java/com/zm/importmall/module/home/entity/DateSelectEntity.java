/*
 * Holds a single date string, with no parsing or format check.
 */
package com.zm.importmall.module.home.entity;

public class DateSelectEntity {
    public String date;
}
