/*
 * Declares an empty type with no fields or methods.
 */
package com.zm.importmall.module.discovery.entity;

public class HuoDong {
}
